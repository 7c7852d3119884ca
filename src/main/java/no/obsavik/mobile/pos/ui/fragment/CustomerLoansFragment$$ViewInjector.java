/*
 * Binds the RecyclerView with id list to the loansList field of a CustomerLoansFragment, and
 * clears it on reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerLoansFragment$$ViewInjector<T extends CustomerLoansFragment> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // The id is required, so fragment_customer_loans must contain a RecyclerView with the id
        // list.
        target.loansList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'loansList'"), R.id.list, "field 'loansList'");
    }

    public void reset(T target) {
        target.loansList = null;
    }
}
