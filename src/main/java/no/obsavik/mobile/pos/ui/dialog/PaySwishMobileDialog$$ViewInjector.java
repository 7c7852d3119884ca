/*
 * Binds the eight views of the Swish mobile payment form to a PaySwishMobileDialog's fields.
 * inject finds each id in source, casts it to the field's declared type and stores it, failing on
 * any missing view. Unlike the pickup binder it attaches no listeners, so the dialog sets its own
 * click handlers after injection. reset sets all eight fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PaySwishMobileDialog$$ViewInjector<T extends PaySwishMobileDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    view = finder.findRequiredView(source, R.id.mobile_label, "field 'mobileLayout'");
    target.mobileLayout = finder.castView(view, R.id.mobile_label, "field 'mobileLayout'");
    view = finder.findRequiredView(source, R.id.mobile_value, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.mobile_value, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'");
    target.decimalLayout = finder.castView(view, R.id.decimal_label, "field 'decimalLayout'");
    view = finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'");
    target.etDecimal = finder.castView(view, R.id.decimal_value, "field 'etDecimal'");
    view = finder.findRequiredView(source, R.id.btn_mode_qrcode, "field 'btnQrCodeMode'");
    target.btnQrCodeMode = finder.castView(view, R.id.btn_mode_qrcode, "field 'btnQrCodeMode'");
    // The close button is bound from the button_cancel id, so the dialog layout must define that
    // id.
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
    // The pay button has no listener here; onCreateDialog attaches submitForm to it.
    view = finder.findRequiredView(source, R.id.button_pay, "field 'btnPay'");
    target.btnPay = finder.castView(view, R.id.button_pay, "field 'btnPay'");
  }

  @Override public void reset(T target) {
    target.formHolder = null;
    target.mobileLayout = null;
    target.etMobile = null;
    target.decimalLayout = null;
    target.etDecimal = null;
    target.btnQrCodeMode = null;
    target.btnClose = null;
    target.btnPay = null;
  }
}
