/*
 * Binds the four TextViews of a CustomerLoansAdapter.OrderViewHolder through ButterKnife's Finder.
 * inject looks up each view by id as required, then casts it into the matching holder field. The
 * quoted field text names the field in the error raised when a view is missing or has the wrong
 * type. reset sets the same four fields back to null, dropping the holder's references to the
 * views.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerLoansAdapter$OrderViewHolder$$ViewInjector<T extends CustomerLoansAdapter.OrderViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Views are bound in a fixed order: id, date, seller, sum. Each lookup is followed by its
        // cast into the field.
        view = finder.findRequiredView(source, R.id.text_order_id, "field 'textOrderId'");
        target.textOrderId = finder.castView(view, R.id.text_order_id, "field 'textOrderId'");
        view = finder.findRequiredView(source, R.id.text_order_date, "field 'textDate'");
        target.textDate = finder.castView(view, R.id.text_order_date, "field 'textDate'");
        view = finder.findRequiredView(source, R.id.text_order_seller, "field 'textSeller'");
        target.textSeller = finder.castView(view, R.id.text_order_seller, "field 'textSeller'");
        view = finder.findRequiredView(source, R.id.text_order_sum, "field 'textSum'");
        target.textSum = finder.castView(view, R.id.text_order_sum, "field 'textSum'");
    }

    @Override public void reset(T target) {
        target.textOrderId = null;
        target.textDate = null;
        target.textSeller = null;
        target.textSum = null;
    }
}
