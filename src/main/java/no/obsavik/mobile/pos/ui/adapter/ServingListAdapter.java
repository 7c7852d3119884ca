/*
 * Lists the lines of an order grouped under serving headers, as ServingItem entries that are
 * either a header or an order line. Header rows show the serving's name, or "No serving", in bold
 * on grey and are disabled; line rows show text, quantity and line total, and pass taps to
 * ServingListAdapterListener to change the line's serving or remove it. getViewTypeCount and
 * getItemViewType keep the two row kinds in separate recycling pools, which the visibility changes
 * in getView depend on.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.ui.adapter.utils.ServingItem;

public class ServingListAdapter extends ArrayAdapter<ServingItem> {

    /**
     * The same list is handed to ArrayAdapter, and getItem and getCount read it directly.
     */
    private List<ServingItem> lines;;
    private ServingListAdapterListener listener;

    public ServingListAdapter(Context context, int resource, List<ServingItem> lines, ServingListAdapterListener listener) {
        super(context, resource, lines);
        this.lines = lines;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final int type = getItemViewType(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.serving_list_dialog_item, parent, false);

            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
            holder.tvQty = (TextView) convertView.findViewById(R.id.item_qty);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.item_price);
            holder.btnRemove = (ImageButton) convertView.findViewById(R.id.btn_remove);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setSelected(false);

        // Read before the type check; only the line branch uses it, so a header item's line is
        // just stored on the holder.
        OrderLine line = getItem(position).getLine();
        holder.line = line;

        if (type == 0) {
            holder.tvName.setTypeface(holder.tvName.getTypeface(), Typeface.NORMAL);
            holder.tvName.setText(line.getText());
            // Quantity goes through pretifyQty, so 3 prints as "3" and 1.5 as "1.50".
            holder.tvQty.setText(pretifyQty(line.getQuantity().toBigDecimal()));
            holder.tvPrice.setText(line.getLineTotal().toString());

            if(getItem(position).getServing() != null) {
                // The remove button stays hidden when this line's serving is the product's own
                // serving, matched by id; for any other assigned serving it is shown and removes
                // that item.
                if (getItem(position).getLine() != null && getItem(position).getLine().getProduct().getServing() != null && getItem(position).getLine().getProduct().getServing().getId().equals(getItem(position).getServing().getId())) {
                    holder.btnRemove.setVisibility(View.INVISIBLE);
                } else {
                    holder.btnRemove.setVisibility(View.VISIBLE);
                    holder.btnRemove.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onRemoveServing(getItem(position));
                        }
                    });
                }
            } else
                holder.btnRemove.setVisibility(View.INVISIBLE);

            // Each bind replaces the row's click handler so it refers to the current position.
            convertView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChangeServing(getItem(position));
                }
            });

            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            convertView.setEnabled(true);

        } else {
            // Header rows are made non-focusable and disabled, though isEnabled still reports
            // every position as enabled to the ListView.
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);

            holder.tvName.setTypeface(holder.tvName.getTypeface(), Typeface.BOLD);
            if(getItem(position).getServing() != null)
                holder.tvName.setText(getItem(position).getServing().getName());
            else
                holder.tvName.setText("No serving");

            holder.tvQty.setVisibility(View.GONE);
            holder.btnRemove.setVisibility((View.GONE));
            holder.tvPrice.setVisibility((View.GONE));

            convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            convertView.setEnabled(false);
        }

        return convertView;
    }

    /**
     * Whole values drop their decimals and others round half-up to two places: 3.000 becomes "3",
     * 2.5 becomes "2.50" and 1.255 becomes "1.26".
     */
    private String pretifyQty(BigDecimal bigDecimal) {
        if (bigDecimal.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            bigDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
            return bigDecimal.toPlainString();
        }

        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.toPlainString();
    }

    @Override
    public ServingItem getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers map to type 1 and everything else to 0; both must stay below the 2 returned by
        // getViewTypeCount.
        return getItem(position).isHeader() ? 1: 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvQty;
        private TextView tvPrice;
        private ImageButton btnRemove;
        private OrderLine line;
    }

    public interface ServingListAdapterListener {
        void onChangeServing(ServingItem item);
        void onRemoveServing(ServingItem item);
    }


}
