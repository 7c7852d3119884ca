/*
 * Binds the RecyclerView with id list to the ordersList field of a CustomerCompleteOrdersFragment,
 * and sets it back to null on reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerCompleteOrdersFragment$$ViewInjector<T extends CustomerCompleteOrdersFragment> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // The id is required, so fragment_customer_orders must contain a RecyclerView with the id
        // list.
        target.ordersList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'ordersList'"), R.id.list, "field 'ordersList'");
    }

    public void reset(T target) {
        target.ordersList = null;
    }
}
