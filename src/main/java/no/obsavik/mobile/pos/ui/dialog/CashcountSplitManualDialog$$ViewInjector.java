/*
 * Binds the seven view fields of CashcountSplitManualDialog to the views with matching layout ids
 * in the given source, and clears the same seven fields in reset.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountSplitManualDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashcountSplitManualDialog> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up with findRequiredView, which throws with the quoted field description
   * when the id is missing, and castView then converts the view to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.formHolder = finder.castView(finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'"), R.id.form_holder, "field 'formHolder'");
    target.sCard = finder.castView(finder.findRequiredView(source, R.id.spinner_card, "field 'sCard'"), R.id.spinner_card, "field 'sCard'");
    target.decimalLayout = finder.castView(finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'"), R.id.decimal_label, "field 'decimalLayout'");
    target.etDecimal = finder.castView(finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'"), R.id.decimal_value, "field 'etDecimal'");
    target.btnClose = finder.castView(finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'"), R.id.button_cancel, "field 'btnClose'");
    target.btnSave = finder.castView(finder.findRequiredView(source, R.id.button_save, "field 'btnSave'"), R.id.button_save, "field 'btnSave'");
  }

  /**
   * Nulls every bound view so the dialog holds no view references after they are released.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.formHolder = null;
    target.sCard = null;
    target.decimalLayout = null;
    target.etDecimal = null;
    target.btnClose = null;
    target.btnSave = null;
  }
}
