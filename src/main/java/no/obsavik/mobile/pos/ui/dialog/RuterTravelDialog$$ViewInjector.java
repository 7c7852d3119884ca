/*
 * Copies each view of the Ruter travel dialog's layout into the matching field of a
 * RuterTravelDialog, and later clears those fields. inject looks up every view by resource id
 * through the finder's required lookup, which raises an error naming the field when the id is
 * absent. It then casts the view to the field's declared type wherever that type is narrower than
 * View. reset sets the same twenty-one fields back to null. Both methods must cover exactly the
 * fields carrying @InjectView in the dialog, so a field added there needs a line in each method
 * here.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import no.obsavik.mobile.pos.R;

/**
 * The type bound lets inject and reset write the dialog's package-private fields directly, so the
 * injector lives in the dialog's package and accepts RuterTravelDialog or a subclass.
 */
public class RuterTravelDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.RuterTravelDialog> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of statements finds a view, then assigns it.
    View view;
    // Fields typed as plain View, such as animationCardHolder, formHolder and newCardHolder, take
    // the found view without a cast.
    view = finder.findRequiredView(source, R.id.fragment_card_read, "field 'animationCardHolder'");
    target.animationCardHolder = view;
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = view;
    view = finder.findRequiredView(source, R.id.travel_balance, "field 'tvBalance'");
    // castView converts the view to the field type, here TextView; a layout whose travel_balance
    // element has another type fails at this point with the field named in the message.
    target.tvBalance = finder.castView(view, R.id.travel_balance, "field 'tvBalance'");
    view = finder.findRequiredView(source, R.id.decimal_value, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.decimal_value, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.button100, "field 'button100'");
    target.button100 = finder.castView(view, R.id.button100, "field 'button100'");
    view = finder.findRequiredView(source, R.id.button200, "field 'button200'");
    target.button200 = finder.castView(view, R.id.button200, "field 'button200'");
    view = finder.findRequiredView(source, R.id.button300, "field 'button300'");
    target.button300 = finder.castView(view, R.id.button300, "field 'button300'");
    view = finder.findRequiredView(source, R.id.button400, "field 'button400'");
    target.button400 = finder.castView(view, R.id.button400, "field 'button400'");
    view = finder.findRequiredView(source, R.id.button500, "field 'button500'");
    target.button500 = finder.castView(view, R.id.button500, "field 'button500'");
    view = finder.findRequiredView(source, R.id.button600, "field 'button600'");
    target.button600 = finder.castView(view, R.id.button600, "field 'button600'");
    view = finder.findRequiredView(source, R.id.button700, "field 'button700'");
    target.button700 = finder.castView(view, R.id.button700, "field 'button700'");
    view = finder.findRequiredView(source, R.id.button800, "field 'button800'");
    target.button800 = finder.castView(view, R.id.button800, "field 'button800'");
    view = finder.findRequiredView(source, R.id.button900, "field 'button900'");
    target.button900 = finder.castView(view, R.id.button900, "field 'button900'");
    view = finder.findRequiredView(source, R.id.button1000, "field 'button1000'");
    target.button1000 = finder.castView(view, R.id.button1000, "field 'button1000'");
    view = finder.findRequiredView(source, R.id.button_c, "field 'buttonC'");
    target.buttonC = finder.castView(view, R.id.button_c, "field 'buttonC'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.new_card_holder, "field 'newCardHolder'");
    target.newCardHolder = view;
    view = finder.findRequiredView(source, R.id.new_card_switch, "field 'newCardSwitcher'");
    target.newCardSwitcher = finder.castView(view, R.id.new_card_switch, "field 'newCardSwitcher'");
    view = finder.findRequiredView(source, R.id.new_card_price, "field 'etCardPrice'");
    target.etCardPrice = finder.castView(view, R.id.new_card_price, "field 'etCardPrice'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.button_ok, "field 'btnOk'");
    target.btnOk = finder.castView(view, R.id.button_ok, "field 'btnOk'");
  }

  @Override
  public void reset(T target) {
    // Clearing every reference drops the dialog's hold on the inflated views; after reset, any
    // field access in the dialog sees null until inject runs again.
    target.animationCardHolder = null;
    target.formHolder = null;
    target.tvBalance = null;
    target.inputField = null;
    target.button100 = null;
    target.button200 = null;
    target.button300 = null;
    target.button400 = null;
    target.button500 = null;
    target.button600 = null;
    target.button700 = null;
    target.button800 = null;
    target.button900 = null;
    target.button1000 = null;
    target.buttonC = null;
    target.btnBack = null;
    target.newCardHolder = null;
    target.newCardSwitcher = null;
    target.etCardPrice = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
