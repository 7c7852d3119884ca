package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil loads by this name: it joins the mappers of the
 * modules with data-binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Only the added mappers are consulted, so each module with binding layouts needs its mapper
    // here.
    addMapper(new com.solralio.payment_sdk.DataBinderMapperImpl());
  }
}
