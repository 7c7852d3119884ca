/*
 * Lists projects, one row each with its id and name, and reuses rows through a holder kept in the
 * view tag. The row for the project attached to the cart's current order gets a highlight colour.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Project;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ProjectListAdapter extends ArrayAdapter<Project> {

    private class ViewHolder {
        private TextView project_id, project_name;
        private LinearLayout holder;
    }

    public ProjectListAdapter(Context context, int resource, List<Project> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.projects_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.holder = convertView.findViewById(R.id.list_project_holder);
            viewHolder.project_id = convertView.findViewById(R.id.list_project_id);
            viewHolder.project_name = convertView.findViewById(R.id.list_project_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //show selected project
        if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getProjectId() == getItem(position).getId()) {
            // The highlight needs an existing order whose project id equals this row's id.
            viewHolder.holder.setBackgroundColor(Color.parseColor("#EA9C51"));
        } else {
            // The background is set in both branches because a recycled row may still carry the
            // highlight from an earlier project.
            viewHolder.holder.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        viewHolder.project_id.setText(String.valueOf(getItem(position).getId()));
        viewHolder.project_name.setText(getItem(position).getName());

        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public Project getItem(int position) {
        return super.getItem(position);
    }
}
