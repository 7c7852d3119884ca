/*
 * Binds the tab strip and view pager of the delivery and pickup layout to an
 * OrderDeliveryPickupDialog's fields, failing at inject if either id is missing or has another
 * view type, and clears both fields in reset.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import no.obsavik.mobile.pos.R;

public class OrderDeliveryPickupDialog$$ViewInjector<T extends OrderDeliveryPickupDialog> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.tabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'"), R.id.tabs, "field 'tabLayout'");
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
    }

    public void reset(T target) {
        target.tabLayout = null;
        target.viewPager = null;
    }
}
