/*
 * Lets the user set delivery or pickup for an order on two tabs. show refuses to open when no
 * shipping methods exist, locks the account manager, and passes the order and the listener
 * fragment's tag as arguments. The dialog reads the order in onCreate, resolves the listener by
 * that tag in onCreateView, and builds the pager in onStart. The pager adapter receives this
 * dialog, which exposes the listener through getListener.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.tabs.TabLayout;

import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.OrderDeliveryPickupPagerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class OrderDeliveryPickupDialog extends DialogFragment {

    public interface OrderDeliveryPickupDialogListener {

        void onDeliverySet(DeliveryInfo deliveryInfo);
        void onDeliveryCancelled();
        void onPickupSet(Date pickUpDate, String pickupTimeFrom, String pickupTimeTo, String info, String customer);
        void onPickupCancelled();

    }

    /**
     * T must be both a Fragment and a listener, so that its tag can be stored and the fragment
     * cast back later. The tag goes into the arguments bundle rather than the object itself, and
     * it is later resolved in MainActivity's support fragment manager.
     */
    public static <T extends Fragment & OrderDeliveryPickupDialogListener> void show(FragmentManager fragmentManager, Order order, T fragment) {

        // With no shipping methods, only a short toast appears: no lock is taken and no dialog is
        // created.
        if (DbAPI.getShippingMethods().isEmpty()) {
            Toast.makeText(MainActivity.getInstance(), "No shipping methods defined", Toast.LENGTH_SHORT).show();
            return;
        }

        AccountManager.INSTANCE.lock();

        OrderDeliveryPickupDialog dialog = new OrderDeliveryPickupDialog();
        Bundle b = new Bundle();
        b.putSerializable(ARG_ORDER, order);
        b.putString(ARG_LISTENER_TAG, fragment.getTag());
        dialog.setArguments(b);
        dialog.show(fragmentManager, "OrderDeliveryPickupDialog");
    }

    @InjectView(R.id.tabs)
    TabLayout tabLayout;

    @InjectView(R.id.viewpager)
    ViewPager viewPager;

    private Order order;
    private OrderDeliveryPickupDialogListener listener;
    private static final String ARG_ORDER = "ARG_ORDER";
    private static final String ARG_LISTENER_TAG = "ARG_LISTENER_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order = (Order) getArguments().getSerializable(ARG_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delivery_pickup, null);

        ButterKnife.inject(this, v);
        // Resolved each time the view is created. It is null when no fragment with that tag exists
        // in MainActivity's manager, and the cast fails if the fragment found is not a listener.
        listener = (OrderDeliveryPickupDialogListener) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(getArguments().getString(ARG_LISTENER_TAG));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        UserInteractionInterceptor.wrapWindowCallback(
                getDialog().getWindow(),
                getActivity());

        // Built on every start, so each start creates a fresh adapter whose pages live in this
        // dialog's child fragment manager.
        OrderDeliveryPickupPagerAdapter adapter = new OrderDeliveryPickupPagerAdapter(getActivity(), getChildFragmentManager(), this, order);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // select the pickup tab when the order has no delivery info but a pickup date or the alternative flag
        int tab = order.getDeliveryInfo() == null
                && (order.getPickupDate() != null || (order.isUseAlternative() && order.getDeliveryInfo() == null)) ? 1 : 0;
        // For example, an order with delivery info and a pickup date opens on tab 0, while one
        // without delivery info but with the alternative flag opens on tab 1. Index 1 requires the
        // adapter to supply at least two pages.
        tabLayout.getTabAt(tab).select();
    }

    public OrderDeliveryPickupDialogListener getListener() {
        return listener;
    }
}
