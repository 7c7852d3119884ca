/*
 * Binds the PumpChangeStatusDialog's progress bar, three radio buttons and two buttons from an
 * inflated layout into its package-private fields, and clears them again. The dialog calls inject
 * from onCreateDialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PumpChangeStatusDialog$$ViewInjector<T extends PumpChangeStatusDialog> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required, so a layout without one of these ids fails here instead of
   * leaving a null field that onStart would dereference.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.pumpProgress = finder.castView(finder.findRequiredView(source, R.id.pump_progress, "field 'pumpProgress'"), R.id.pump_progress, "field 'pumpProgress'");
    target.rbOutdoor = finder.castView(finder.findRequiredView(source, R.id.rbOutdoor, "field 'rbOutdoor'"), R.id.rbOutdoor, "field 'rbOutdoor'");
    target.rbIndoor = finder.castView(finder.findRequiredView(source, R.id.rbIndoor, "field 'rbIndoor'"), R.id.rbIndoor, "field 'rbIndoor'");
    target.rbMixed = finder.castView(finder.findRequiredView(source, R.id.rbMixed, "field 'rbMixed'"), R.id.rbMixed, "field 'rbMixed'");
    target.btnCancel = finder.castView(finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'"), R.id.button_cancel, "field 'btnCancel'");
    target.btnOk = finder.castView(finder.findRequiredView(source, R.id.button_ok, "field 'btnOk'"), R.id.button_ok, "field 'btnOk'");
  }

  /**
   * Nulls every bound field so the target stops referencing views from a discarded layout.
   */
  @Override public void reset(T target) {
    target.pumpProgress = null;
    target.rbOutdoor = null;
    target.rbIndoor = null;
    target.rbMixed = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
