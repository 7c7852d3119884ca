/*
 * Shows search results of order pointers, one row per order with id, date, point-of-sale number,
 * table or takeaway mark, seller, customer and amount. Rows are recycled through a holder kept in
 * the view tag. Each bind checks isLocked against the logged-in account and this device to colour
 * the row. It also reads a stored parameter to choose between the internal and the external order
 * id.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;

public class OrderSearchListAdapter extends ArrayAdapter<OrderPointer> {
    public OrderSearchListAdapter(Context context, int textViewResourceId,
                                  List<OrderPointer> orders) {
        super(context, textViewResourceId, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.orders_search_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.holder =  convertView.findViewById(R.id.list_order_holder);
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.list_order_id);
            viewHolder.order_date = (TextView) convertView.findViewById(R.id.list_order_date);
            viewHolder.order_pos = (TextView) convertView.findViewById(R.id.list_order_pos);
            viewHolder.order_takeaway = (TextView) convertView.findViewById(R.id.list_order_takeaway);
            viewHolder.order_seller = (TextView) convertView.findViewById(R.id.list_order_seller);
            viewHolder.order_customer = (TextView) convertView.findViewById(R.id.list_order_customer);
            viewHolder.order_sum = (TextView) convertView.findViewById(R.id.list_order_sum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderPointer o = getItem(position);

        // Formats the date as day/month with a 1 to 24 hour clock and no year.
        String orderDateText = DateFormat.format("dd/MM kk:mm", o.date).toString();

        if(isLocked(o)) {
            // Both branches set the colour, so a recycled row never keeps the previous order's
            // background.
            viewHolder.holder.setBackgroundColor(Color.parseColor("#ffffa500"));
        } else {
            viewHolder.holder.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The parameter is read from storage on every bind, so a change takes effect the next time
        // rows are drawn.
        boolean useExternalRef = DbAPI.Parameters.getBoolean("USE_EXTERNAL_REF");

        final String nullStr = "";
        if(useExternalRef) {
            viewHolder.order_id.setText(o.alternativeId);
        } else {
            // An id of 0 is shown as an empty cell.
            viewHolder.order_id.setText(o.id != 0 ? Long.toString(o.id) : nullStr);
        }


        viewHolder.order_date.setText(orderDateText);
        viewHolder.order_pos.setText(o.posNo);

        String takeaway = nullStr;

        // Takeaway orders show "T". Otherwise a table id above 0 shows the table number, and 0 or
        // less leaves the cell empty.
        if(o.useAlternative) {
            takeaway = "T";
        } else {
            if(o.tableId>0) {
                takeaway = String.valueOf(o.tableId);
            }
        }

        String sellerName = o.salesPersonName;
        // Names longer than 8 characters keep only their first 8, so a 10-character name loses its
        // last 2. Null passes through unchanged.
        if(sellerName!=null && sellerName.length()>8) sellerName=sellerName.substring(0,8);

        viewHolder.order_takeaway.setText(takeaway);
        viewHolder.order_seller.setText(sellerName);
        viewHolder.order_customer.setText(o.customerName);

        // amount must be non-null here, since toString is called on it directly.
        viewHolder.order_sum.setText(o.amount.toString());

        return convertView;
    }

    private class ViewHolder {
        private View holder;
        private TextView order_id;
        private TextView order_date;
        private TextView order_seller;
        private TextView order_takeaway;
        private TextView order_customer;
        private TextView order_sum;
        private TextView order_pos;
    }

    /**
     * An order counts as locked when it carries a lock that does not belong to both the current
     * user and this device. A lock held by the same user on another device still counts as locked.
     * A lock with no device id does not count as held on another device.
     */
    public boolean isLocked(OrderPointer o) {
        String lockedSalespersonId = o.lockedSalespersonId;
        boolean locked = false;
        if(lockedSalespersonId!=null) {
            // The empty branch is the owner case and keeps locked false. Every other case sets
            // locked, including a lock by another salesperson on any device.
            if(lockedSalespersonId.equals(AccountManager.INSTANCE.getAccount().getUserId()) && (o.lockedDeviceId == null || o.lockedDeviceId.equals(Utilities.getDeviceId()))) {
            } else {
                locked = true;
            }
        }
        return locked;
    }

}
