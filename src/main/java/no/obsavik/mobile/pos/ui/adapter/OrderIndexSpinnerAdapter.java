/*
 * Feeds a spinner that picks among orders by number. The closed spinner shows only the one-based
 * position of the selected order. Each dropdown row shows the localized order label, the padded
 * number and the padded amount. Each closed view carries its Order as its tag.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;

import org.apache.commons.lang3.StringUtils;

public class OrderIndexSpinnerAdapter extends ArrayAdapter<Order> {
    public OrderIndexSpinnerAdapter(Context context, int textViewResourceId,
                                List<Order> orders) {
        super(context, textViewResourceId, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.order_id_spinner,parent, false);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.order_identifier = (TextView) convertView.findViewById(R.id.order_id_spinner_text);
        // Position 0 shows as 1, so the displayed number is the list index plus one, not an id of
        // the order.
        viewHolder.order_identifier.setText(String.valueOf(position+1));
        Order o = getItem(position);

        convertView.setTag(o);

        return convertView;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.order_id_spinner_dropdown,parent, false);
        }
        // leftPad right-aligns the columns. Position 4 gives " 5". An amount whose text is 6
        // characters long gets 2 leading spaces to reach width 8. Longer text is not cut.
        String orderDisp = getContext().getApplicationContext().getString(R.string.order) + StringUtils.leftPad(String.valueOf(position+1), 2) + " - " + StringUtils.leftPad(getItem(position).getAmount().toString(), 8);
        ((TextView) convertView).setText(orderDisp);
        return convertView;
    }

    @Override
    public Order getItem(int position){
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView order_identifier;
    }

}
