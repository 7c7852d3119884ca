/*
 * Adapts a list of Properties records for a spinner and shows each record's "name" property. The
 * closed spinner and its open dropdown use separate layouts, and both inflate through one inflater
 * created in the constructor. A view is inflated only when no reusable one is passed in.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Properties;

import no.obsavik.mobile.pos.R;

public class SalesPersonSpinnerAdapter extends ArrayAdapter<Properties> {

    /**
     * Created once from the constructor's context and shared by getView and getDropDownView.
     */
    private final LayoutInflater inflater;

    public SalesPersonSpinnerAdapter(Context context, List<Properties> items) {
        super(context, R.layout.sales_person_spinner_item, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sales_person_spinner_item, parent, false);
        }

        // The cast requires the root of sales_person_spinner_item to be a TextView. Only the
        // "name" property of the record is read.
        TextView textView = (TextView) convertView;
        textView.setText(getItem(position).getProperty("name"));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows come from their own layout, so their root must also be a TextView for the
        // cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sales_person_spinner_dropdown_item, parent, false);
        }

        TextView textView = (TextView) convertView;
        textView.setText(getItem(position).getProperty("name"));

        return convertView;
    }

}
