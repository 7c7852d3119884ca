/*
 * Shows one row per serving with its name and the count of order lines assigned to it,
 * highlighting the selected serving in orange and the rest in blue. setSelectedPosition only
 * records the index, so rows change color the next time getView runs.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.adapter.utils.ServingPassObject;

public class ServingPagerAdapter extends ArrayAdapter<ServingPassObject> {

    List<ServingPassObject> servings;
    /**
     * Defaults to 0, so the first serving is highlighted until another index is set.
     */
    int selectedPosition;

    public ServingPagerAdapter(Context context, int resource, List<ServingPassObject> servings) {
        super(context, resource, servings);
        this.servings = servings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.serving_dialog_pager_item, parent, false);
        }

        // Views are looked up again on every call, even for a recycled row.
        holder = new ViewHolder();
        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.tvLines = (TextView) convertView.findViewById(R.id.tvLines);

        int lines = servings.get(position).getLines().size();
        holder.tvName.setText(servings.get(position).getServing().getName());
        holder.tvLines.setText(String.valueOf(lines));
        // INVISIBLE hides a zero count but keeps its space, so names stay aligned across rows.
        holder.tvLines.setVisibility(lines > 0 ? View.VISIBLE : View.INVISIBLE);

        if (selectedPosition == position) {
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_orange_button));
        } else {
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_blue_button));
        }

        // Each item takes a sixth of the list height
        int height = parent.getHeight();
        // A list 605 pixels tall gives rows of 100 pixels, as the division rounds down; before the
        // parent is laid out its height is 0, so rows get height 0.
        convertView.getLayoutParams().height = height / 6;

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public ServingPassObject getItem(int position) {
        return super.getItem(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvLines;
    }
}
