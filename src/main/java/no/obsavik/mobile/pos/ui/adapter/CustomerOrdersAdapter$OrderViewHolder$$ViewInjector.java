/*
 * Binds the five view fields of CustomerOrdersAdapter.OrderViewHolder to views found by id under a
 * source view, and clears them again. inject looks each id up as a required view, so a row layout
 * missing any of these ids fails at bind time with the quoted field name in the message. The four
 * text fields also go through the finder's cast to TextView. reset sets every field back to null
 * so the holder stops referring to the row's views.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerOrdersAdapter$OrderViewHolder$$ViewInjector<T extends CustomerOrdersAdapter.OrderViewHolder>
        implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // lineLayout is declared as a plain View, so it needs no castView step, unlike the four
        // TextView fields below.
        target.lineLayout = (View) finder.findRequiredView(source, R.id.line_layout, "field 'lineLayout'");
        target.textOrderId = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.text_order_id, "field 'textOrderId'"), R.id.text_order_id, "field 'textOrderId'");
        target.textDate = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.text_order_date, "field 'textDate'"), R.id.text_order_date, "field 'textDate'");
        target.textSeller = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.text_order_seller, "field 'textSeller'"), R.id.text_order_seller, "field 'textSeller'");
        target.textSum = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.text_order_sum, "field 'textSum'"), R.id.text_order_sum, "field 'textSum'");
    }

    public void reset(T target) {
        target.lineLayout = null;
        target.textOrderId = null;
        target.textDate = null;
        target.textSeller = null;
        target.textSum = null;
    }
}
