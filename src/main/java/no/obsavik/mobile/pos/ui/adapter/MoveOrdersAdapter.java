/*
 * Lists orders as cards, each holding a nested RecyclerView of its lines built by
 * MoveOrderLinesAdapter. Tapping a card or any of its lines reports the same order and position
 * through MoveOrdersAdapterListener, so the caller never learns which line was tapped.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.network.Server;

public class MoveOrdersAdapter extends RecyclerView.Adapter<MoveOrdersAdapter.OrderViewHolder> {
    private Context context;
    private List<Order> orders;
    private MoveOrdersAdapterListener listener;

    public MoveOrdersAdapter(Context context, List<Order> orders, MoveOrdersAdapterListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item_simple, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = orders.get(position);

        // With the local server the order's own id is shown, otherwise its parked id, so one order
        // can show different numbers depending on the Server setting.
        long orderId = Server.getInstance().useLocalServer() ? order.getId() : order.getParkedId();
        holder.orderId.setText(String.valueOf(orderId));

        // "T" marks orders with useAlternative set; the customer column stays empty when no
        // customer is attached.
        holder.orderTakeaway.setText(order.isUseAlternative() ? "T" : "");
        holder.orderCustomer.setText(order.getCustomer() != null ? order.getCustomer().getName() : "");
        holder.orderSum.setText(order.getAmount().toString());

        // A fresh lines adapter is built on every bind and replaces the one on the nested list;
        // its line callback ignores the index and line and forwards the enclosing order instead.
        holder.orderLinesAdapter = new MoveOrderLinesAdapter(order.getLines(), (index, line) -> {
            if (listener != null)
                listener.onOrderClicked(position, order);
        });
        holder.orderLinesRecycler.setAdapter(holder.orderLinesAdapter);

        if (listener != null) {
            holder.itemView.setOnClickListener(v ->
                    listener.onOrderClicked(position, order)
            );
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderId, orderTakeaway, orderCustomer, orderSum;
        RecyclerView orderLinesRecycler;
        MoveOrderLinesAdapter orderLinesAdapter;

        public OrderViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.order_id);
            orderTakeaway = view.findViewById(R.id.order_takeaway);
            orderCustomer = view.findViewById(R.id.order_customer);
            orderSum = view.findViewById(R.id.order_sum);
            orderLinesRecycler = view.findViewById(R.id.order_lines);
            // The layout manager and an empty, listener-less adapter are set once per holder so
            // the nested list can lay out before the first bind swaps in the real adapter.
            orderLinesRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

            orderLinesAdapter = new MoveOrderLinesAdapter(new ArrayList<>(), null);
            orderLinesRecycler.setAdapter(orderLinesAdapter);
        }
    }

    public interface MoveOrdersAdapterListener {
        void onOrderClicked(int index, Order order);
    }
}
