/*
 * Binds the six views of WebshopOrdersDialog's layout to its package-visible fields by id, and
 * clears them on reset. inject must run before any of the dialog's code touches those fields,
 * which is why the dialog calls ButterKnife.inject right after inflating its layout.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class WebshopOrdersDialog$$ViewInjector<T extends WebshopOrdersDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required: findRequiredView throws when the id is absent, and castView
        // throws when the view does not match the field's type.
        target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar_orders, "field 'progressBar'"), R.id.progress_bar_orders, "field 'progressBar'");
        target.noOrdersAvailable = finder.castView((View) finder.findRequiredView(source, R.id.no_orders, "field 'noOrdersAvailable'"), R.id.no_orders, "field 'noOrdersAvailable'");
        target.listHeader = finder.castView((View) finder.findRequiredView(source, R.id.order_list_header, "field 'listHeader'"), R.id.order_list_header, "field 'listHeader'");
        target.orderList = finder.castView((View) finder.findRequiredView(source, R.id.order_list, "field 'orderList'"), R.id.order_list, "field 'orderList'");
        target.buttonCancel = finder.castView((View) finder.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel'"), R.id.button_cancel, "field 'buttonCancel'");
        target.buttonLoad = finder.castView((View) finder.findRequiredView(source, R.id.button_load, "field 'buttonLoad'"), R.id.button_load, "field 'buttonLoad'");
    }

    @Override
    public void reset(T target) {
        // After reset the fields are null, so the dialog's listeners and showList must not run
        // again until the next inject.
        target.progressBar = null;
        target.noOrdersAvailable = null;
        target.listHeader = null;
        target.orderList = null;
        target.buttonCancel = null;
        target.buttonLoad = null;
    }
}
