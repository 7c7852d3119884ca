/*
 * Shows a customer's completed orders as a vertical list and starts loading the full order the
 * user taps. newInstance stores a copy of the order pointers in the fragment arguments under
 * ARG_ORDERS. onViewCreated binds the views, reads the list back and attaches a
 * CustomerOrdersAdapter, with this fragment as its click listener. A tap starts
 * LoadCompleteOrderByIDAsync with a key built from the pointer's shopId and id, and hands the task
 * the parent fragment.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.server.LoadCompleteOrderByIDAsync;
import no.obsavik.mobile.pos.ui.adapter.CustomerOrdersAdapter;

public class CustomerCompleteOrdersFragment extends Fragment implements CustomerOrdersAdapter.OnCustomerOrderClickListener {

    RecyclerView ordersList;

    public static Fragment newInstance(List<OrderPointer> orderPointers) {
        Fragment fragment = new CustomerCompleteOrdersFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // The list is copied into an ArrayList because Bundle.putSerializable needs a Serializable
        // value. Putting it after setArguments still works, because the fragment holds this same
        // Bundle object.
        bundle.putSerializable("ARG_ORDERS", new ArrayList<OrderPointer>(orderPointers));

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before ordersList is used, since ordersList is null until ButterKnife assigns
        // it here.
        ButterKnife.inject(this, view);

        final Bundle bundle = getArguments();
        final List<OrderPointer> orders = (List<OrderPointer>) bundle.getSerializable("ARG_ORDERS");

        ordersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ordersList.setAdapter(new CustomerOrdersAdapter(getActivity(), orders, this));
    }

    @Override
    public void onOrderClick(OrderPointer orderPointer) {
        LoadCompleteOrderByIDAsync loadTask = new LoadCompleteOrderByIDAsync();
        // The cast assumes this fragment is nested inside a DialogFragment. With any other parent
        // it throws a ClassCastException.
        loadTask.setSearchDialog((DialogFragment)getParentFragment());
        loadTask.execute(orderPointer.shopId + orderPointer.id);
    }
}
