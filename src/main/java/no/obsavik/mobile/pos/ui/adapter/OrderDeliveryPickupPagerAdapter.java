/*
 * Supplies a two-page pager where page 0 builds an OrderDeliveryFragment and page 1 builds an
 * OrderPickupFragment. Both pages get the parent dialog and order passed to the constructor. Page
 * titles are read from string resources through the MainActivity instance.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.OrderDeliveryPickupDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderPickupFragment;
import no.obsavik.mobile.pos.ui.fragment.OrderDeliveryFragment;

public class OrderDeliveryPickupPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final OrderDeliveryPickupDialog parent;
    private final Order order;

    public OrderDeliveryPickupPagerAdapter(Context context, FragmentManager fm, OrderDeliveryPickupDialog parent, Order order) {
        super(fm);
        this.context = context;
        this.parent = parent;
        this.order = order;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return OrderDeliveryFragment.newInstance(parent ,order);
            case 1:
                return OrderPickupFragment.newInstance(parent ,order);
        }
        // Positions other than 0 and 1 yield null; the pager only asks for positions below
        // getCount.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return MainActivity.getInstance().getString(R.string.order_delivery);
            case 1:
                return MainActivity.getInstance().getString(R.string.order_pickup);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle, or an extra position gets a null
        // fragment and title.
        return 2;
    }
}
