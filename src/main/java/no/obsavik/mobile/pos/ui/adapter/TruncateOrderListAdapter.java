/*
 * Binds orders to rows that show id, date, a takeaway or table marker, seller, customer and total.
 * The looked-up child views are kept in a ViewHolder stored as the row's tag, so a recycled row
 * reuses them without new lookups. Every bind resets the row background to white and writes every
 * column, so a recycled row carries nothing over from the order it showed before.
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
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;

public class TruncateOrderListAdapter extends ArrayAdapter<Order> {

    public TruncateOrderListAdapter(Context context, int textViewResourceId, List<Order> orders) {
        super(context, textViewResourceId, orders);
    }

    private class ViewHolder {
        private TextView order_id;
        private TextView order_date;
        private TextView order_takeaway;
        private TextView order_seller;
        private TextView order_customer;
        private TextView order_sum;
        private View holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row looks up its child views once and stores them as its tag; a recycled row takes
        // them back from the tag.
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.truncate_order_list, parent, false);
            holder = new ViewHolder();
            holder.holder = convertView.findViewById(R.id.list_order_holder);
            holder.order_id = (TextView) convertView.findViewById(R.id.list_order_id);
            holder.order_date = (TextView) convertView.findViewById(R.id.list_order_date);
            holder.order_takeaway = (TextView) convertView.findViewById(R.id.list_order_takeaway);
            holder.order_seller = (TextView) convertView.findViewById(R.id.list_order_seller);
            holder.order_customer = (TextView) convertView.findViewById(R.id.list_order_customer);
            holder.order_sum = (TextView) convertView.findViewById(R.id.list_order_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = getItem(position);
        String date = DateFormat.format("dd/MM kk:mm", order.getDate()).toString();
        // Reset on each bind so a reused row never keeps another background colour.
        holder.holder.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // With USE_EXTERNAL_REF set, the alternative id is shown; otherwise an id of 0 is left
        // blank.
        if (DbAPI.Parameters.getBoolean("USE_EXTERNAL_REF"))
            holder.order_id.setText(order.getAlternativeId());
        else
            holder.order_id.setText(order.getId() == 0 ? "" : Long.toString(order.getId()));
        holder.order_date.setText(date);

        // Starts empty so an order that is neither alternative nor at a table above 0 shows
        // nothing; table 7 appends to give "7".
        String takeaway = "";
        if (order.isUseAlternative())
            takeaway += "T";
        else if (order.getTable() > 0)
            takeaway += order.getTable();

        // Seller names longer than 8 characters keep only their first 8, so a 10-character name
        // loses its last 2; null and short names pass through unchanged.
        String salesPersonName = order.getSalesPersonName() != null && order.getSalesPersonName().length() > 8 ? order.getSalesPersonName().substring(0, 8) : order.getSalesPersonName();

        holder.order_takeaway.setText(takeaway);
        holder.order_seller.setText(salesPersonName);
        // A missing customer shows as an empty column.
        holder.order_customer.setText(order.getCustomer() != null ? order.getCustomer().getName() : "");
        holder.order_sum.setText(order.getAmount().toString());

        return convertView;
    }
}
