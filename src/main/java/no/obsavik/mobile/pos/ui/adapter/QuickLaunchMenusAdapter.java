/*
 * Shows quick-launch menu entries as a list, with each row showing only the entry's name in a
 * single text field. Rows handed back by the list are reused, and new rows are inflated only when
 * none is given.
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
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;

public class QuickLaunchMenusAdapter extends ArrayAdapter<QuickLaunchMenuBase> {

    public QuickLaunchMenusAdapter(Context context, int resource, List<QuickLaunchMenuBase> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row layout is always simple_list, whatever resource id was passed to the
        // constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.simple_list, parent, false);
        }
        ViewHolder holder = new ViewHolder();

        holder.itemName = convertView.findViewById(R.id.itemName);
        // The name is set on every call because a reused row still shows the text of the entry it
        // was last bound to.
        holder.itemName.setText(this.getItem(position).getName());

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public QuickLaunchMenuBase getItem(int position) {
        return super.getItem(position);
    }


    private class ViewHolder {
        private TextView itemName;
    }

}
