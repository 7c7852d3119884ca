/*
 * Binds each of the cash-count dialog's view fields to the view with the matching id in its
 * inflated layout, and clears those fields again. The inject method fills the fields once the
 * layout exists, and reset nulls the same fields afterwards.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountShiftCashDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashcountShiftCashDialog> implements ButterKnife.Injector<T> {

  /**
   * Looks up each view by id in source and stores it in target, casting it to the field's declared
   * type. findRequiredView fails with the given field description if an id is absent, so a layout
   * missing any of these fourteen views cannot be bound.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.expand, "field 'expand'");
    target.expand = finder.castView(view, R.id.expand, "field 'expand'");
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    view = finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'");
    target.decimalLayout = finder.castView(view, R.id.decimal_label, "field 'decimalLayout'");
    view = finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'");
    target.etDecimal = finder.castView(view, R.id.decimal_value, "field 'etDecimal'");
    view = finder.findRequiredView(source, R.id.calculated_holder, "field 'calculatedHolder'");
    // calculatedHolder is declared as a plain View, so the found view is stored without a cast;
    // noteHolder below works the same way.
    target.calculatedHolder = view;
    view = finder.findRequiredView(source, R.id.calculated_value, "field 'etCalculated'");
    target.etCalculated = finder.castView(view, R.id.calculated_value, "field 'etCalculated'");
    view = finder.findRequiredView(source, R.id.total_layout, "field 'totalLayout'");
    target.totalLayout = finder.castView(view, R.id.total_layout, "field 'totalLayout'");
    view = finder.findRequiredView(source, R.id.total, "field 'etTotal'");
    target.etTotal = finder.castView(view, R.id.total, "field 'etTotal'");
    view = finder.findRequiredView(source, R.id.note_holder, "field 'noteHolder'");
    target.noteHolder = view;
    view = finder.findRequiredView(source, R.id.note, "field 'etNote'");
    target.etNote = finder.castView(view, R.id.note, "field 'etNote'");
    view = finder.findRequiredView(source, R.id.items, "field 'items'");
    target.items = finder.castView(view, R.id.items, "field 'items'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
  }

  /**
   * Nulls the same fourteen fields that inject sets, so the target stops referring to views from a
   * layout it no longer uses.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.expand = null;
    target.formHolder = null;
    target.decimalLayout = null;
    target.etDecimal = null;
    target.calculatedHolder = null;
    target.etCalculated = null;
    target.totalLayout = null;
    target.etTotal = null;
    target.noteHolder = null;
    target.etNote = null;
    target.items = null;
    target.btnClose = null;
    target.btnSave = null;
  }
}
