/*
 * Shows the order lines of a card purchase, each with its text, a note listing passenger profiles
 * and quantities, and a write button. Tapping the button highlights the row in green and asks
 * RuterDetailsListener to write the line's order to the card, passing the current reader type, the
 * order group id and the order id.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ruter.RuterDetail;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class RuterDetailsAdapter extends ArrayAdapter<OrderLine> {

    private RuterDetailsListener listener;

    public RuterDetailsAdapter(Context context, List<OrderLine> lines, RuterDetailsListener listener) {
        super(context, R.layout.ruter_details_list_item, R.id.tvName, lines);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // ArrayAdapter inflates the item layout given to the constructor and fills tvName with
            // the item's toString; tvName is then overwritten with the line text below.
            convertView = super.getView(position, null, parent);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.layout);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvNote = convertView.findViewById(R.id.tvNote);
            holder.ibWrite = convertView.findViewById(R.id.write_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderLine line = getItem(position);
        final StringBuilder note = new StringBuilder();

        final ViewHolder holder1 = holder;
        // Each detail adds a line "profile x quantity", so profiles Adult 2 and Child 1 give
        // "Adult x 2\nChild x 1\n"; a line without checkout data gets an empty note.
        if(line.getRuterCheckout() != null)
            for (RuterDetail detail:line.getRuterCheckout().getDetails()) {
                note.append(detail.getProfileName()).append(" x ").append(detail.getQuantity()).append("\n");
            }

        // Resets to transparent on each bind so a recycled row doesn't keep the green highlight
        // set by an earlier tap.
        holder.layout.setBackgroundColor(0);
        holder.ibWrite.setBackgroundColor(0);

        holder.tvName.setText(line.getText());
        holder.tvNote.setText(note.toString());

        holder.ibWrite.setOnClickListener(v -> {
            // With no listener the tap does nothing, not even the highlight.
            if(listener != null) {
                L.d("Writing line = " + line.getRuterOrder().getOrderId());
                holder1.layout.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.green_500));
                holder1.ibWrite.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.green_500));
                listener.writeRuterCard(AcrReaderHandler.getInstance().getType(), line.getRuterOrder().getNodOrderGroupId(), line.getRuterOrder().getOrderId());
            }
        });

        return convertView;
    }

    @Override
    public OrderLine getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private View layout;
        private TextView tvName;
        private TextView tvNote;
        private ImageButton ibWrite;
    }

    public interface RuterDetailsListener {
        void writeRuterCard(int type, String nodOrderGroupId, String OrderId);
    }
}
