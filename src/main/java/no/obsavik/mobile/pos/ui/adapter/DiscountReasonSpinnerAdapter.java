/*
 * Supplies DiscountReason entries to a spinner. The closed spinner shows only the reason's name
 * through getView. The open list from getDropDownView shows the id and the name together; for
 * example, id 3 with the name Damaged reads "3 - Damaged". Both methods inflate the same
 * discount_reason_spinner layout.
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
import no.obsavik.mobile.pos.data.DiscountReason;

public class DiscountReasonSpinnerAdapter extends ArrayAdapter<DiscountReason> {

    public DiscountReasonSpinnerAdapter(Context context, int textViewResourceId, List<DiscountReason> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        private TextView reason_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.discount_reason_spinner, parent, false);
        }

        ViewHolder holder = new ViewHolder();

        holder.reason_name = (TextView) convertView.findViewById(R.id.discount_reason_spinner_name);

        holder.reason_name.setText(getItem(position).getName());

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.discount_reason_spinner, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getId()+" - "+getItem(position).getName());
        return convertView;
    }

    @Override
    public DiscountReason getItem(int position) {
        return super.getItem(position);
    }
}
