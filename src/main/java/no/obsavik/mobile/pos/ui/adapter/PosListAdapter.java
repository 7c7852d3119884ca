/*
 * Shows each point of sale as a row with its id and name from the pos_line layout. Each row's tag
 * is set to the PointOfSale itself, so code handling a tapped row can read the object straight
 * from the view.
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
import no.obsavik.mobile.pos.data.PointOfSale;

public class PosListAdapter extends ArrayAdapter<PointOfSale> {

    public PosListAdapter(Context context, int layoutResourceId, List<PointOfSale> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pos_line, parent, false);
        }

        // The holder is filled but not attached; the row tag is set to the data object instead.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.posId = convertView.findViewById(R.id.posId);
        viewHolder.posName = convertView.findViewById(R.id.posName);
        viewHolder.posId.setText(getItem(position).getId());
        viewHolder.posName.setText(getItem(position).getName());

        // Overwritten on every bind, so a recycled row always carries the point of sale it
        // currently shows.
        convertView.setTag(getItem(position));
        return convertView;
    }

    @Override
    public PointOfSale getItem(int index) {
        return super.getItem(index);
    }

    private class ViewHolder {
        private TextView posId;
        private TextView posName;
    }
}
