/*
 * Binds each view field of a CashcountCardDialog to the view with the matching resource id under a
 * given source, and clears those fields again. ButterKnife.inject(this, v) in the dialog's
 * onCreateDialog reaches inject, which looks up each id through the ButterKnife Finder and casts
 * the view to the field's type. reset sets the same fields back to null so the dialog no longer
 * holds references to those views.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type bound T lets the same injector fill any CashcountCardDialog subclass, since every field
 * it writes is declared on CashcountCardDialog itself.
 */
public class CashcountCardDialog$$ViewInjector<T extends CashcountCardDialog> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps: findRequiredView finds the view under source (the inflated
     * dialog layout) and fails with the quoted field description if the id is absent, then
     * castView checks the view against the field's declared type. The quoted text only labels the
     * field in those error messages. A missing id stops injection at that field, so the fields
     * after it stay unset.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One local is reused for every lookup; it only carries the found view from
        // findRequiredView to castView.
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, no.obsavik.mobile.pos.R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.cashcount_form_holder, "field 'formHolder'");
        target.formHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.cashcount_form_holder, "field 'formHolder'");
        // The field keeps the name manuaHolder even though the id is manual_holder, so the message
        // text follows the field, not the id.
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.manual_holder, "field 'manuaHolder'");
        target.manuaHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.manual_holder, "field 'manuaHolder'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.sum_holder, "field 'sumHolder'");
        target.sumHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.sum_holder, "field 'sumHolder'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.manual_layout, "field 'manualLayout'");
        target.manualLayout = finder.castView(view, no.obsavik.mobile.pos.R.id.manual_layout, "field 'manualLayout'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.manual, "field 'etManual'");
        target.etManual = finder.castView(view, no.obsavik.mobile.pos.R.id.manual, "field 'etManual'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.terminal, "field 'etTerminal'");
        target.etTerminal = finder.castView(view, no.obsavik.mobile.pos.R.id.terminal, "field 'etTerminal'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.sum_layout, "field 'sumLayout'");
        target.sumLayout = finder.castView(view, no.obsavik.mobile.pos.R.id.sum_layout, "field 'sumLayout'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.sum, "field 'etSum'");
        target.etSum = finder.castView(view, no.obsavik.mobile.pos.R.id.sum, "field 'etSum'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_manual_layout, "field 'tipsManualLayout'");
        target.tipsManualLayout = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_manual_layout, "field 'tipsManualLayout'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_manual, "field 'etTipsManual'");
        target.etTipsManual = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_manual, "field 'etTipsManual'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_terminal, "field 'etTipsTerminal'");
        target.etTipsTerminal = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_terminal, "field 'etTipsTerminal'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_sum_layout, "field 'tipsSumLayout'");
        target.tipsSumLayout = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_sum_layout, "field 'tipsSumLayout'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_sum, "field 'etTipsSum'");
        target.etTipsSum = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_sum, "field 'etTipsSum'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.total, "field 'etTotal'");
        target.etTotal = finder.castView(view, no.obsavik.mobile.pos.R.id.total, "field 'etTotal'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_holder, "field 'tipsHolder'");
        target.tipsHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_holder, "field 'tipsHolder'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_manual_holder, "field 'tipsManualHolder'");
        target.tipsManualHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_manual_holder, "field 'tipsManualHolder'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.tips_sum_holder, "field 'tipsSumHolder'");
        target.tipsSumHolder = finder.castView(view, no.obsavik.mobile.pos.R.id.tips_sum_holder, "field 'tipsSumHolder'");
        // The id button_cancel is bound to btnClose, so both the id and the field name have to be
        // given here; they cannot be derived from each other.
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.button_cancel, "field 'btnClose'");
        target.btnClose = finder.castView(view, no.obsavik.mobile.pos.R.id.button_cancel, "field 'btnClose'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.button_save, "field 'btnSave'");
        target.btnSave = finder.castView(view, no.obsavik.mobile.pos.R.id.button_save, "field 'btnSave'");
        view = finder.findRequiredView(source, no.obsavik.mobile.pos.R.id.button_ok, "field 'btnOk'");
        target.btnOk = finder.castView(view, no.obsavik.mobile.pos.R.id.button_ok, "field 'btnOk'");
    }

    /**
     * Clears the same 21 fields that inject assigns, in the same order, so a field added to inject
     * also needs a line here.
     */
    @Override public void reset(T target) {
        target.toolbar = null;
        target.formHolder = null;
        target.manuaHolder = null;
        target.sumHolder = null;
        target.manualLayout = null;
        target.etManual = null;
        target.etTerminal = null;
        target.sumLayout = null;
        target.etSum = null;
        target.tipsManualLayout = null;
        target.etTipsManual = null;
        target.etTipsTerminal = null;
        target.tipsSumLayout = null;
        target.etTipsSum = null;
        target.etTotal = null;
        target.tipsHolder = null;
        target.tipsManualHolder = null;
        target.tipsSumHolder = null;
        target.btnClose = null;
        target.btnSave = null;
        target.btnOk = null;
    }
}
