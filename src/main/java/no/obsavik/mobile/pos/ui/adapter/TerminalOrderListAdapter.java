/*
 * Lists order pointers and, for orders that have an entry in the problems map, shows which
 * terminal the order went to and that entry's date in place of the order's own date. Terminal
 * names come from the config map by terminal id, and two fixed ids map to string resources when no
 * config matches. The id column shows either the external reference or the numeric id, chosen by
 * the USE_EXTERNAL_REF parameter, and a further column shows "T" for alternative orders or the
 * table number. The lookup maps are read on every bind and are not copied.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;

public class TerminalOrderListAdapter extends ArrayAdapter<OrderPointer> {

    /**
     * Keyed by order uuid; a key here switches the row to the problem record's terminal and date.
     */
    Map<String, CardTerminalOrder> problems;
    /**
     * Keyed by terminal uuid, giving the display name for a terminal.
     */
    Map<String, CardTerminalConfig> configMap;
    OrderPointer selectedItem = null;

    public TerminalOrderListAdapter(Context context,
                                    int textViewResourceId,
                                    List<OrderPointer> orders,
                                    Map<String, CardTerminalOrder> orderProblems,
                                    Map<String, CardTerminalConfig> configMap) {
        super(context, textViewResourceId, orders);
        this.problems = orderProblems;
        this.configMap = configMap;
    }

    @Override
    public OrderPointer getItem(int position) {
        return super.getItem(position);
    }

    private class ViewHolder {
        private TextView terminal_name;
        private TextView order_id;
        private TextView order_date;
        private TextView order_takeaway;
        private TextView order_seller;
        private TextView order_sum;
        private View holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.terminal_order_list, parent, false);
        }

        ViewHolder holder = new ViewHolder();

        holder.holder = convertView.findViewById(R.id.list_order_holder);
        holder.terminal_name = (TextView) convertView.findViewById(R.id.list_terminal_name);
        holder.order_id = (TextView) convertView.findViewById(R.id.list_order_id);
        holder.order_date = (TextView) convertView.findViewById(R.id.list_order_date);
        holder.order_takeaway = (TextView) convertView.findViewById(R.id.list_order_takeaway);
        holder.order_seller = (TextView) convertView.findViewById(R.id.list_order_seller);
        holder.order_sum = (TextView) convertView.findViewById(R.id.list_order_sum);

        // The holder is rebuilt and stored on each bind, then read back from the tag, so both
        // names refer to the same object.
        convertView.setTag(holder);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        OrderPointer order = getItem(position);
        // "kk" is the 1–24 hour, so 5 March at 14:07 shows "05/03 14:07" and midnight shows as 24.
        String date = DateFormat.format("dd/MM kk:mm", order.date).toString();
        String takeaway = "";

        // The problem map is looked up by the pointer's uuid, the same key the caller's map uses.
        if (problems.containsKey(order.uuid)) {

            // we will show the problem order info instead
            String termId = problems.get(order.uuid).getTerminalUuid();
            // A configured terminal wins; only ids without a config fall through to the two fixed
            // ids, and any other id sets no name text.
            if (configMap.containsKey(termId))
                viewHolder.terminal_name.setText(configMap.get(termId).getName());
            else {
                if (termId.equals("TERMINAL_VIPPS"))
                    viewHolder.terminal_name.setText(R.string.vipps);
                else if (termId.equals("TERMINAL_SWISH"))
                    viewHolder.terminal_name.setText(R.string.swish);
            }
            // The problem record's date replaces the order's date for this row.
            date = DateFormat.format("dd/MM kk:mm", problems.get(order.uuid).getDate()).toString();
        } else { // just show the provided order
            // Cleared so a recycled row does not keep a terminal name bound for another order.
            viewHolder.terminal_name.setText("");
        }
        viewHolder.order_date.setText(date);

        // When USE_EXTERNAL_REF is true the alternative id is shown as is; otherwise an id of 0
        // shows blank and, for example, 1042 shows "1042".
        if (DbAPI.Parameters.getBoolean("USE_EXTERNAL_REF"))
            viewHolder.order_id.setText(order.alternativeId);
        else
            viewHolder.order_id.setText(order.id == 0 ? "" : Long.toString(order.id));

        // Alternative orders show "T" whatever their table; otherwise a table above 0 shows its
        // number (tableId 12 gives "12") and 0 or less leaves the column blank.
        if (order.useAlternative)
            takeaway = "T";
        else if (order.tableId > 0)
            takeaway = String.valueOf(order.tableId);

        viewHolder.order_takeaway.setText(takeaway);
        viewHolder.order_seller.setText(order.salesPersonId);
        viewHolder.order_sum.setText(order.amount.toString());

        return convertView;
    }

    public void setSelectedItem(OrderPointer orderPointer) {
        this.selectedItem = orderPointer;
    }

}
