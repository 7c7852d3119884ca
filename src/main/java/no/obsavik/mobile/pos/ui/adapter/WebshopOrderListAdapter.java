/*
 * Renders webshop orders as list rows showing order number, order time, customer, delivery time
 * and amount. getView inflates a row only when none is recycled, fills it from the OrderPointer at
 * that position, and reads the parameter store on each bind to choose which order number to
 * display. Both times are shown in day/month hour:minute form.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;

import org.apache.commons.lang3.StringUtils;

public class WebshopOrderListAdapter extends ArrayAdapter<OrderPointer> {

    OrderPointer selectedItem = null;

    public WebshopOrderListAdapter(Context context, int textViewResourceId, List<OrderPointer> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.webshop_order_list, parent, false);
        }

        // A new ViewHolder is built and tagged on every bind, recycled or not, so the tag always
        // points at this row's current views.
        WebshopOrderListAdapter.ViewHolder holder = new WebshopOrderListAdapter.ViewHolder();
        holder.holder = rowView.findViewById(R.id.list_order_holder);
        holder.orderId = (TextView) rowView.findViewById(R.id.list_order_id);
        holder.orderDate = (TextView) rowView.findViewById(R.id.list_order_date);
        holder.customer = (TextView) rowView.findViewById(R.id.list_order_customer);
        holder.deliveryDate = (TextView) rowView.findViewById(R.id.list_order_delivery_date);
        holder.sum = (TextView) rowView.findViewById(R.id.list_order_sum);
        rowView.setTag(holder);

        WebshopOrderListAdapter.ViewHolder vHolder = (WebshopOrderListAdapter.ViewHolder) rowView.getTag();
        final OrderPointer orderPointer = getItem(position);

        String date = DateFormat.format("dd/MM kk:mm", orderPointer.date).toString();

        // With USE_EXTERNAL_REF on, the alternative id is shown as is; otherwise the numeric id is
        // shown, with 0 shown as an empty label.
        if(DbAPI.Parameters.getBoolean("USE_EXTERNAL_REF")){
            vHolder.orderId.setText(orderPointer.alternativeId);
        }else{
            vHolder.orderId.setText(orderPointer.id == 0 ? "" : Long.toString(orderPointer.id));
        }


        String shopDate = "";
        // The delivery date arrives as a fourteen-digit year, month, day, hour, minute, second
        // string; a blank or unparsable value leaves the label empty instead of failing the bind.
        if (StringUtils.isNotBlank(orderPointer.deliveryDate)) {
            try {
                // Parsing uses the device's default time zone and locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date formattedDateTimeShipping;
                formattedDateTimeShipping = format.parse(orderPointer.deliveryDate);
                shopDate = DateFormat.format("dd/MM kk:mm", formattedDateTimeShipping).toString();
            } catch (ParseException e) {
                shopDate = "";
            }
        }

        vHolder.orderDate.setText(date);
        // A null customer name shows as empty text.
        vHolder.customer.setText(StringUtils.defaultString(orderPointer.customerName, ""));
        vHolder.deliveryDate.setText(shopDate);

        vHolder.sum.setText(orderPointer.amount.toString());

        return rowView;
    }

    @Override
    public OrderPointer getItem(int i) {
        return super.getItem(i);
    }

    public void setSelectedItem(OrderPointer selectedItem) {
        this.selectedItem = selectedItem;
    }

    private class ViewHolder {
        private TextView orderId;
        private TextView orderDate;
        private TextView customer;
        private TextView deliveryDate;
        private TextView sum;
        private View holder;
    }
}
