/*
 * Binds the views of the cashcount dialog layout to the dialog's package-visible fields, and
 * clears those fields again. inject looks up each required view by resource id in the source
 * through the finder, and reset nulls the same fields. The dialog calls inject after inflating its
 * layout, so its fields are filled before any of them is read.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * Each field description string passed to the finder names the target field, so a lookup that
 * finds no view can report which binding failed.
 */
public class CashcountBasicDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashcountBasicDialog> implements ButterKnife.Injector<T> {
    /**
     * Fields typed as a plain View (calculatedHolder, tipsHolder, noteHolder) take the found view
     * directly. Every other field goes through castView so that the view is converted to the
     * field's declared widget type.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
        target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
        view = (View) finder.findRequiredView(source, R.id.calculated_holder, "field 'calculatedHolder'");
        target.calculatedHolder = view;
        view = (View) finder.findRequiredView(source, R.id.calculated_value, "field 'etCalculated'");
        target.etCalculated = finder.castView(view, R.id.calculated_value, "field 'etCalculated'");
        view = (View) finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'");
        target.decimalLayout = finder.castView(view, R.id.decimal_label, "field 'decimalLayout'");
        view = (View) finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'");
        target.etDecimal = finder.castView(view, R.id.decimal_value, "field 'etDecimal'");
        view = (View) finder.findRequiredView(source, R.id.tips_holder, "field 'tipsHolder'");
        target.tipsHolder = view;
        view = (View) finder.findRequiredView(source, R.id.tips_label, "field 'tipsLayout'");
        target.tipsLayout = finder.castView(view, R.id.tips_label, "field 'tipsLayout'");
        view = (View) finder.findRequiredView(source, R.id.tips_value, "field 'etTips'");
        target.etTips = finder.castView(view, R.id.tips_value, "field 'etTips'");
        view = (View) finder.findRequiredView(source, R.id.note_holder, "field 'noteHolder'");
        target.noteHolder = view;
        view = (View) finder.findRequiredView(source, R.id.note_label, "field 'noteLayout'");
        target.noteLayout = finder.castView(view, R.id.note_label, "field 'noteLayout'");
        view = (View) finder.findRequiredView(source, R.id.note_value, "field 'etNote'");
        target.etNote = finder.castView(view, R.id.note_value, "field 'etNote'");
        view = (View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
        target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
        view = (View) finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
        target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
    }

    /**
     * Nulls the same thirteen fields that inject assigns, so the target keeps no references to
     * views from a discarded layout.
     */
    @Override public void reset(T target) {
        target.formHolder = null;
        target.calculatedHolder = null;
        target.etCalculated = null;
        target.decimalLayout = null;
        target.etDecimal = null;
        target.tipsHolder = null;
        target.tipsLayout = null;
        target.etTips = null;
        target.noteHolder = null;
        target.noteLayout = null;
        target.etNote = null;
        target.btnClose = null;
        target.btnSave = null;
    }
}
