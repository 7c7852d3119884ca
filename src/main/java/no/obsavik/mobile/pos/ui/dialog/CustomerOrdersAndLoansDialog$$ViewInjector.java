/*
 * Binds the six views that CustomerOrdersAndLoansDialog uses from its inflated layout into the
 * dialog's package-visible fields, and clears them again. inject looks up each id through the
 * Finder as a required view and casts the name text, tab layout and pager to their field types.
 * The progress, empty and error views stay plain View. reset nulls the same six fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import no.obsavik.mobile.pos.R;

public class CustomerOrdersAndLoansDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CustomerOrdersAndLoansDialog>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The quoted field description is only passed along to the Finder, and it names the target
        // field that this lookup fills.
        view = finder.findRequiredView(source, R.id.text_customer_name, "field 'textCustomerName'");
        target.textCustomerName = finder.castView(view, R.id.text_customer_name, "field 'textCustomerName'");

        view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");

        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");

        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;

        view = finder.findRequiredView(source, R.id.text_empty, "field 'emptyView'");
        target.emptyView = view;

        view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
        target.errorView = view;
    }

    @Override
    public void reset(T target) {

        // Nulls every field that inject assigned, so the target keeps no references to that view
        // hierarchy.
        target.textCustomerName = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.progressView = null;
        target.emptyView = null;
        target.errorView = null;

    }

}
