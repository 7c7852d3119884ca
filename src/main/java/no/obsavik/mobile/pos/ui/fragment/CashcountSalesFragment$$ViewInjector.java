/*
 * Binds the six views of the cashcount sales layout into a CashcountSalesFragment and clears them
 * again. inject looks up and casts each id, and reset nulls the same fields.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountSalesFragment$$ViewInjector<T extends CashcountSalesFragment> implements ButterKnife.Injector<T> {
    /**
     * A missing id, or a view of the wrong type, makes inject throw with the quoted field name.
     * The three holders are the layouts that the fragment later fills with rows.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'");
        target.fragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'fragmentHolder'");
        view = finder.findRequiredView(source, R.id.sales_holder, "field 'salesHolder'");
        target.salesHolder = finder.castView(view, R.id.sales_holder, "field 'salesHolder'");
        view = finder.findRequiredView(source, R.id.invoice_holder, "field 'invoiceHolder'");
        target.invoiceHolder = finder.castView(view, R.id.invoice_holder, "field 'invoiceHolder'");
        view = finder.findRequiredView(source, R.id.expenditure_holder, "field 'expenditureHolder'");
        target.expenditureHolder = finder.castView(view, R.id.expenditure_holder, "field 'expenditureHolder'");
        view = finder.findRequiredView(source, R.id.button_next, "field 'btnNext'");
        target.btnNext = finder.castView(view, R.id.button_next, "field 'btnNext'");
        view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
        target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
    }

    /**
     * Clears only the fields that inject sets, leaving the target with no reference to the old
     * views.
     */
    @Override public void reset(T target) {
        target.fragmentHolder = null;
        target.salesHolder = null;
        target.invoiceHolder = null;
        target.expenditureHolder = null;
        target.btnNext = null;
        target.btnCancel = null;
    }
}
