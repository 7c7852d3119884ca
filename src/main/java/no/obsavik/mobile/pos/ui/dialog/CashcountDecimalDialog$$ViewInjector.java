/*
 * Binds the six views of the decimal-entry layout onto the fields of a CashcountDecimalDialog
 * through the Finder, and sets them back to null in reset. inject requires each id to be present
 * and must run before the dialog uses these fields, which its onCreateDialog does right after
 * inflating.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountDecimalDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashcountDecimalDialog> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    // The decimal_label id binds to decimalLayout, which carries the input's hint and errors.
    view = finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'");
    target.decimalLayout = finder.castView(view, R.id.decimal_label, "field 'decimalLayout'");
    view = finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'");
    target.etDecimal = finder.castView(view, R.id.decimal_value, "field 'etDecimal'");
    // The button_cancel id binds to btnClose.
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
  }

  @Override
  public void reset(T target) {
    // Clears exactly the six fields that inject sets.
    target.toolbar = null;
    target.formHolder = null;
    target.decimalLayout = null;
    target.etDecimal = null;
    target.btnClose = null;
    target.btnSave = null;
  }
}
