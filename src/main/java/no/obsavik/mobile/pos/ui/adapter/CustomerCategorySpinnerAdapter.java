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
import no.obsavik.mobile.pos.data.CustomerCategory;

/**
 * The customer categories to pick from, by name.
 */
public class CustomerCategorySpinnerAdapter extends ArrayAdapter<CustomerCategory> {

    public CustomerCategorySpinnerAdapter(Context context, int textViewResourceId, List<CustomerCategory> categories) {
        super(context, textViewResourceId, categories);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The closed spinner and its dropdown rows use the same layout and binding.
        return bind(position, convertView, parent, R.layout.discount_reason_spinner);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.discount_reason_spinner);
    }

    /**
     * Shared binding for both spinner views. The view is inflated only when none is given to
     * reuse.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // A null item gets an empty name instead of keeping the text of the recycled view.
        CustomerCategory category = getItem(position);
        ((TextView) convertView.findViewById(R.id.discount_reason_spinner_name)).setText(category != null ? category.getName() : "");
        return convertView;
    }
}
