/*
 * Binds the eight views CashVoucherDialog uses from its inflated layout, and releases them again.
 * inject resolves each id with findRequiredView, then castView turns it into the widget type of
 * its field. reset sets every field to null, so the dialog holds no view references once they are
 * unbound.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashVoucherDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashVoucherDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    view = finder.findRequiredView(source, R.id.toggle_in, "field 'btnIn'");
    target.btnIn = finder.castView(view, R.id.toggle_in, "field 'btnIn'");
    view = finder.findRequiredView(source, R.id.toggle_out, "field 'btnOut'");
    target.btnOut = finder.castView(view, R.id.toggle_out, "field 'btnOut'");
    // decimal_label is the text input wrapper whose hint and error the dialog sets; decimal_value
    // is the edit text inside it.
    view = finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'");
    target.decimalLayout = finder.castView(view, R.id.decimal_label, "field 'decimalLayout'");
    view = finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'");
    target.etDecimal = finder.castView(view, R.id.decimal_value, "field 'etDecimal'");
    // The button_cancel id is bound to the field named btnClose, which the dialog wires as its
    // close action.
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.formHolder = null;
    target.btnIn = null;
    target.btnOut = null;
    target.decimalLayout = null;
    target.etDecimal = null;
    target.btnClose = null;
    target.btnSave = null;
  }
}
