/*
 * Binds the views of the cashcount result layout into the matching fields of a
 * CashcountResultFragment, and clears them again. inject looks up each id in the given source,
 * casts the view to the field's declared type and assigns it. reset sets the same fields back to
 * null. The fragment's @InjectView fields and its ButterKnife.inject call depend on this class.
 * Any field that is added or renamed there needs a matching pair of lines in inject and a matching
 * line in reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountResultFragment$$ViewInjector<T extends CashcountResultFragment> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps. findRequiredView fails with an error naming the quoted field if
     * the id is not in the view tree, and castView fails if the found view is not of the field's
     * type. Every lookup here is required, so a layout missing any of these seventeen ids makes
     * inject throw instead of leaving a null field. The source is the inflated view that the
     * fragment passes to ButterKnife.inject.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Reused for every lookup; only the cast result is kept on the target.
        View view;
        view = finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'");
        target.fragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'fragmentHolder'");
        view = finder.findRequiredView(source, R.id.summary_holder, "field 'summaryHolder'");
        target.summaryHolder = finder.castView(view, R.id.summary_holder, "field 'summaryHolder'");
        view = finder.findRequiredView(source, R.id.cash_calculated, "field 'tvCashCalculated'");
        target.tvCashCalculated = finder.castView(view, R.id.cash_calculated, "field 'tvCashCalculated'");
        view = finder.findRequiredView(source, R.id.cash_real, "field 'tvCashReal'");
        target.tvCashReal = finder.castView(view, R.id.cash_real, "field 'tvCashReal'");
        view = finder.findRequiredView(source, R.id.cash_diff, "field 'tvCashDiff'");
        target.tvCashDiff = finder.castView(view, R.id.cash_diff, "field 'tvCashDiff'");
        view = finder.findRequiredView(source, R.id.terminal_holder, "field 'terminalHolder'");
        target.terminalHolder = finder.castView(view, R.id.terminal_holder, "field 'terminalHolder'");
        view = finder.findRequiredView(source, R.id.terminal_calculated, "field 'tvTerminalCalculated'");
        target.tvTerminalCalculated = finder.castView(view, R.id.terminal_calculated, "field 'tvTerminalCalculated'");
        view = finder.findRequiredView(source, R.id.terminal_real, "field 'tvTerminalReal'");
        target.tvTerminalReal = finder.castView(view, R.id.terminal_real, "field 'tvTerminalReal'");
        view = finder.findRequiredView(source, R.id.terminal_diff, "field 'tvTerminalDiff'");
        target.tvTerminalDiff = finder.castView(view, R.id.terminal_diff, "field 'tvTerminalDiff'");
        view = finder.findRequiredView(source, R.id.manual_holder, "field 'manualHolder'");
        target.manualHolder = finder.castView(view, R.id.manual_holder, "field 'manualHolder'");
        view = finder.findRequiredView(source, R.id.manual_calculated, "field 'tvManualCalculated'");
        target.tvManualCalculated = finder.castView(view, R.id.manual_calculated, "field 'tvManualCalculated'");
        view = finder.findRequiredView(source, R.id.manual_diff, "field 'tvManualDiff'");
        target.tvManualDiff = finder.castView(view, R.id.manual_diff, "field 'tvManualDiff'");
        view = finder.findRequiredView(source, R.id.manual_real, "field 'tvManualReal'");
        target.tvManualReal = finder.castView(view, R.id.manual_real, "field 'tvManualReal'");
        // The note field is typed as TextInputEditText in the fragment, so the layout must use
        // that widget or a subclass for this id, or the cast fails.
        view = finder.findRequiredView(source, R.id.note, "field 'etNote'");
        target.etNote = finder.castView(view, R.id.note, "field 'etNote'");
        view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
        target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
        view = finder.findRequiredView(source, R.id.button_confirm, "field 'btnConfirm'");
        target.btnConfirm = finder.castView(view, R.id.button_confirm, "field 'btnConfirm'");
        view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
        target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
    }

    /**
     * Nulls exactly the seventeen fields that inject assigns, so after a reset the target holds no
     * reference to the old view tree. Any use of these fields afterwards sees null until inject
     * runs again on a new view.
     */
    @Override public void reset(T target) {
        target.fragmentHolder = null;
        target.summaryHolder = null;
        target.tvCashCalculated = null;
        target.tvCashReal = null;
        target.tvCashDiff = null;
        target.terminalHolder = null;
        target.tvTerminalCalculated = null;
        target.tvTerminalReal = null;
        target.tvTerminalDiff = null;
        target.manualHolder = null;
        target.tvManualCalculated = null;
        target.tvManualDiff = null;
        target.tvManualReal = null;
        target.etNote = null;
        target.btnBack = null;
        target.btnConfirm = null;
        target.btnCancel = null;
    }
}
