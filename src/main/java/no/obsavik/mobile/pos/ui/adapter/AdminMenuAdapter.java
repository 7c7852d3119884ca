package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.activity.util.NavigationMenuItem;

/**
 * Adapter for the admin navigation menu, where the first entry is highlighted with an orange
 * border.
 */
public class AdminMenuAdapter extends ArrayAdapter<NavigationMenuItem> {
    /**
     * Field shared across all getView calls; it holds only the text view of the row bound most
     * recently.
     */
    TextView menuItemText;

    /**
     * Create a new AdminMenuAdapter
     *
     * @param context  the context.
     * @param listItem the item layout ID.
     * @param list     an array list containing the items available to be displayed in this adapter.
     */
    public AdminMenuAdapter(Context context, int listItem, ArrayList<NavigationMenuItem> list) {
        super(context, listItem, list);
    }

    /**
     * @param position     The index at with the list a specified item is displayed.
     * @param convertView  The old view to reuse, if possible. Note: You should check that this view
     *                     is non-null and of an appropriate type before using.
     *                     If it is not possible to convert this view to display the correct data,
     *                     this method can create a new view.
     * @param parent       The parent that this view will eventually be attached to.
     * @return the view showing the menu item; the first item gets an orange border.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If this item hasn't been displayed before,
        if (convertView == null) {
            // Create a new one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.admin_menu_list_item, parent,
                    false);
        }

        this.menuItemText = (TextView) convertView.findViewById(R.id.admin_detail_list_item);
        this.menuItemText.setText(getItem(position).toString());
        convertView.setTag(getItem(position));

        // The background is cleared on the other rows because a recycled view may have been row 0
        // and would keep its orange border.
        if (position == 0) {
            convertView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orange_border));
        } else {
            convertView.setBackground(null);
        }

        return convertView;
    }

    /**
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return the menu item at the given position.
     */
    @Override
    public NavigationMenuItem getItem(int position) {
        return super.getItem(position);
    }
}
