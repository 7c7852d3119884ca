/*
 * Shows customer orders in a RecyclerView, one row per OrderPointer in the caller's list, and
 * passes a tapped row's order to a listener. onCreateViewHolder inflates a row, and
 * OrderViewHolder binds its views through ButterKnife and installs the click handler.
 * onBindViewHolder then fills the row and highlights it when isLocked reports that another user or
 * device holds the order. The adapter keeps the caller's list itself rather than a copy, so the
 * caller must use the adapter's notify methods after changing that list.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;

public class CustomerOrdersAdapter extends RecyclerView.Adapter<CustomerOrdersAdapter.OrderViewHolder> {

    private final LayoutInflater inflater;
    private final List<OrderPointer> orders;
    private final OnCustomerOrderClickListener listener;
    /**
     * The kk pattern counts hours from 1 to 24, so a time at midnight prints with hour 24 rather
     * than 00.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy kk:mm", Locale.getDefault());

    public CustomerOrdersAdapter(Context context, List<OrderPointer> orders, OnCustomerOrderClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row root's layout params are applied.
        View view = inflater.inflate(R.layout.customer_orders_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        OrderPointer orderPointer = orders.get(position);

        // Both branches set a colour because holders are recycled; without the else branch, a row
        // reused for an unlocked order would keep the highlight from an earlier locked order.
        if(isLocked(orderPointer)){
            holder.lineLayout.setBackgroundColor(Color.parseColor("#ffffa500"));
        }else{
            holder.lineLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // The parameter is read on each bind; when it is true the row shows alternativeId instead
        // of the internal id.
        if (DbAPI.Parameters.getBoolean( "USE_EXTERNAL_REF" ) == true )
            holder.textOrderId.setText(String.valueOf(orderPointer.alternativeId));
        else
            holder.textOrderId.setText(String.valueOf(orderPointer.id));
        holder.textDate.setText(DATE_FORMAT.format(orderPointer.date));
        // When salesPersonName is null or empty, the row falls back to the raw salesperson id.
        if (TextUtils.isEmpty(orderPointer.salesPersonName)) {
            holder.textSeller.setText(orderPointer.salesPersonId);
        } else {
            holder.textSeller.setText(orderPointer.salesPersonName);
        }
        holder.textSum.setText(orderPointer.amount.toString());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        View lineLayout;
        TextView textOrderId;
        TextView textDate;
        TextView textSeller;
        TextView textSum;

        OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The position is read when the row is tapped, not captured at bind time, because the
            // holder is rebound to other positions as the list scrolls.
            itemView.setOnClickListener(v -> {
                // getAdapterPosition() returns NO_POSITION (-1) while the list is being changed,
                // so such taps are ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onOrderClick(orders.get(position));
            });
        }
    }

    public interface OnCustomerOrderClickListener {
        void onOrderClick(OrderPointer orderPointer);
    }

    /**
     * An order counts as locked when it has a lock owner and either the user or the device differs
     * from the current one. A lock with no device id does not count as held on another device.
     */
    public boolean isLocked(OrderPointer orderPointer){
        // Examples: a lock by the current user with a null device id is not locked; a lock by the
        // current user on device B, viewed on device A, is locked; a lock by any other user is
        // locked whatever the device id is.
        if (orderPointer.lockedSalespersonId != null && (!orderPointer.lockedSalespersonId.equals(AccountManager.INSTANCE.getAccount().getUserId()) || (orderPointer.lockedDeviceId != null && !orderPointer.lockedDeviceId.equals(Utilities.getDeviceId()))))
            return true;

        return false;
    }
}
