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
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountItem;

/**
 * The various payment types of a cash count, each with its amount.
 */
public class CashcountItemListAdapter extends ArrayAdapter<CashcountItem> {

    public CashcountItemListAdapter(Context context, int textViewResourceId, List<CashcountItem> items) {
        super(context, textViewResourceId, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when there is no view to recycle. A reused view has both texts rebound
        // below, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cashcount_step_sales_item, parent, false);
        }
        // Each row shows the payment type and its amount.
        CashcountItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.sales_item_text)).setText(item.getType());
        ((TextView) convertView.findViewById(R.id.sales_item_value)).setText(item.getAmount().toString());
        return convertView;
    }
}
