package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Prepaid;

/**
 * Gift cards found by a lookup: number, issuing shop and what is left on each.
 */
public class GiftcardListAdapter extends ArrayAdapter<Prepaid> {

    public GiftcardListAdapter(Context context, int textViewResourceId, List<Prepaid> prepaids) {
        super(context, textViewResourceId, prepaids);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when there is no view to recycle. The single text is fully rebound each
        // time.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list, parent, false);
        }
        // A null amount is shown as "0" so that the row still formats.
        Prepaid prepaid = getItem(position);
        ((TextView) convertView.findViewById(R.id.itemName)).setText(getContext().getString(R.string.giftcard_row,
                prepaid.getNumber(), prepaid.getShopId(), prepaid.getAmount() != null ? prepaid.getAmount().toString() : "0"));
        return convertView;
    }
}
