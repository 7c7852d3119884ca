/*
 * Binds the delivery fragment's widgets to its fields and routes clicks and focus changes to its
 * handler methods, looking each view up by resource id through ButterKnife's Finder. inject must
 * run after the layout is inflated, because every lookup is required and a missing id fails there.
 * reset clears the same field references afterwards, so the target stops holding the views.
 */
package no.obsavik.mobile.pos.ui.fragment;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderDeliveryFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.OrderDeliveryFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given description when the id is absent, and castView checks
    // the view against the field's declared type before the assignment.
    target.spinnerShipmentMethod = (android.widget.Spinner) finder.castView((android.view.View) finder.findRequiredView(source, R.id.spinner_shipment_method, "field 'spinnerShipmentMethod'"), R.id.spinner_shipment_method, "field 'spinnerShipmentMethod'");
    // One lookup serves both the field and its click handler, so the view is kept in a local and
    // reused for the listener below.
    android.view.View view = (android.view.View) finder.findRequiredView(source, R.id.edit_date, "field 'editDate' and method 'onClickDate'");
    target.editDate = (android.widget.EditText) finder.castView(view, R.id.edit_date, "field 'editDate'");
    // ButterKnife's debouncing listener forwards the click to doClick while filtering rapid repeat
    // clicks.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(android.view.View p0) {
        target.onClickDate();
      }
    });
    target.editPersonName = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_name, "field 'editPersonName'"), R.id.edit_name, "field 'editPersonName'");
    target.editAddress = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_address, "field 'editAddress'"), R.id.edit_address, "field 'editAddress'");
    target.editCity = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_city, "field 'editCity'"), R.id.edit_city, "field 'editCity'");
    target.editZip = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_zip, "field 'editZip'"), R.id.edit_zip, "field 'editZip'");
    view = (android.view.View) finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone' and method 'onPhoneChanged'");
    target.editPhone = (android.widget.EditText) finder.castView(view, R.id.edit_phone, "field 'editPhone'");
    // The listener passes the new focus state, so onPhoneChanged runs both when the phone field
    // gains focus and when it loses it.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      public void onFocusChange(android.view.View p0, boolean p1) {
        target.onPhoneChanged(p1);
      }
    });
    view = (android.view.View) finder.findRequiredView(source, R.id.button_cancel_delivery, "field 'buttonCancelDelivery' and method 'onClickCancelDelivery'");
    // The field is a plain View, so no cast is needed here.
    target.buttonCancelDelivery = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(android.view.View p0) {
        target.onClickCancelDelivery();
      }
    });
    target.progress = (android.widget.ProgressBar) finder.castView((android.view.View) finder.findRequiredView(source, R.id.order_delivery_dialog_progress, "field 'progress'"), R.id.order_delivery_dialog_progress, "field 'progress'");
    view = (android.view.View) finder.findRequiredView(source, R.id.button_done, "field 'btnDone' and method 'onClickDone'");
    target.btnDone = (android.widget.Button) finder.castView(view, R.id.button_done, "field 'btnDone'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(android.view.View p0) {
        target.onClickDone();
      }
    });
    // This button is bound only to a method and has no field, which is why reset has nothing to
    // clear for it.
    view = (android.view.View) finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      public void doClick(android.view.View p0) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Only the field references are nulled; the listeners installed by inject stay attached to the
   * views.
   */
  public void reset(T target) {
    target.spinnerShipmentMethod = null;
    target.editDate = null;
    target.editPersonName = null;
    target.editAddress = null;
    target.editCity = null;
    target.editZip = null;
    target.editPhone = null;
    target.buttonCancelDelivery = null;
    target.progress = null;
    target.btnDone = null;
  }
}
