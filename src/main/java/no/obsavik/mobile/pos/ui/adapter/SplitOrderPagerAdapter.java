/*
 * Shows a list of orders as rows, each with its 1-based number and its amount, and highlights the
 * row whose index equals the stored selected position. getView inflates the row layout only when
 * no recycled view is passed in, fills it from getItem, and sizes each row to a sixth of the
 * parent's current height. setSelectedOrderPosition only stores the index, so a new selection
 * shows only on rows bound after the call.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;

public class SplitOrderPagerAdapter extends ArrayAdapter<Order> {

    List<Order> orders;
    /**
     * Left at the int default of 0 until set, so the first row is highlighted at first.
     */
    int selectedOrderPosition;

    public SplitOrderPagerAdapter(Context context, int textViewResourceId, List<Order> orders) {
        super(context, textViewResourceId, orders);

        this.orders = orders;
    }

    @Override
    public Order getItem(int position) {
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView tvLabel;
        private TextView tvNumber;
        private TextView tvAmount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());

            convertView = mInflater.inflate(R.layout.split_order_dialog_pager_item, parent, false);
        }

        ViewHolder holder = new ViewHolder();

        holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
        holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
        holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

        // Numbering is 1-based: position 0 shows "1", position 4 shows "5".
        holder.tvNumber.setText(String.valueOf(position + 1));
        holder.tvAmount.setText(getItem(position).getAmount(true).toString());

        // Set Background
        if (selectedOrderPosition == position) {
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_orange_button));

            holder.tvLabel.setTextColor(Color.BLACK);
            holder.tvAmount.setTextColor(Color.BLACK);
        } else {
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_blue_button));

            holder.tvLabel.setTextColor(Color.WHITE);
            holder.tvAmount.setTextColor(Color.WHITE);
        }

        // Integer division of the parent's height: 600 px gives rows of 100, and 605 also gives
        // 100.
        int gridHeight = parent.getHeight();

        // Layout params exist here because the row was inflated with the parent passed in and
        // attachToRoot false.
        convertView.getLayoutParams().height = gridHeight / 6;

        convertView.setTag(holder);

        return convertView;
    }

    public void setSelectedOrderPosition(int selectedOrderPosition) {
        this.selectedOrderPosition = selectedOrderPosition;
    }
}
