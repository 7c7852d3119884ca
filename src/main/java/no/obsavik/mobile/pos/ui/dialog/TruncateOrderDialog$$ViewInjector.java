package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * Fills TruncateOrderDialog's view fields from truncate_order_dialog when ButterKnife.inject is
 * called.
 */
public class TruncateOrderDialog$$ViewInjector<T extends TruncateOrderDialog>
    implements ButterKnife.Injector<T>
{
    /**
     * Injecting content view to {@code target}..
     *
     * @param finder controller for views
     * @param target destination
     * @param source source of content views
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, final Object source)
    {
        // findRequiredView throws when the id is missing from the layout, so each field is
        // non-null once inject returns.
        target.progressBar = finder.castView((View)finder.findRequiredView(source, R.id.progress_bar_orders, "field 'progressBar'"), R.id.progress_bar_orders, "field 'progressBar'");
        target.noOrdersAvailable = finder.castView((View)finder.findRequiredView(source, R.id.no_orders, "field 'noOrdersAvailable'"), R.id.no_orders, "field 'noOrdersAvailable'");
        target.listHeader = finder.castView((View)finder.findRequiredView(source, R.id.order_list_header, "field 'listHeader'"), R.id.order_list_header, "field 'listHeader'");
        target.orderList = finder.castView((View)finder.findRequiredView(source, R.id.order_list, "field 'orderList'"), R.id.order_list, "field 'orderList'");
    }////end inject()

    /**
     * Reset the variables bound by injecting the content view at TruncateOrderDialog..
     */
    @Override
    public void reset(final T target)
    {
        // reset sets all four fields to null; any later use of them in the dialog will then throw.
        target.progressBar = null;
        target.noOrdersAvailable = null;
        target.listHeader = null;
        target.orderList = null;
    }////end reset()
}
