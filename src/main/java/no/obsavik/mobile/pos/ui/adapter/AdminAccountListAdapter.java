package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Account;

/**
 * Adapter listing accounts by user id and name; each row's tag is set to the Account it shows, so
 * click handlers can read the account from the view.
 */
public class AdminAccountListAdapter extends ArrayAdapter<Account> {

    /**
     * Create a new AdminAccountListAdapter
     *
     * @param context  the context.
     * @param listItem the item layout ID.
     * @param list     a list containing the items available to be displayed in this adapter.
     */
    public AdminAccountListAdapter(Context context, int listItem, List<Account> list) {
        super(context, listItem, list);
    }

    /**
     * @param position     The index at with the list a specified item is displayed.
     * @param convertView  The old view to reuse, if possible. Note: You should check that this view
     *                     is non-null and of an appropriate type before using.
     *                     If it is not possible to convert this view to display the correct data,
     *                     this method can create a new view.
     * @param parent       The parent that this view will eventually be attached to.
     * @return the view showing the account's id and name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If this item hasn't been displayed before,
        if (convertView == null) {
            // Create a new one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_list_item, parent,
                    false);

        }
        // Create a new ViewHolder.
        ViewHolder holder = new ViewHolder();

        // Get the a text view of the account
        holder.account_id = (TextView) convertView.findViewById(R.id.dallas_account_id);

        // Get the a text view of the name
        holder.account_name = (TextView) convertView.findViewById(R.id.dallas_account_name);


        // Null id or name is shown as an empty string so a recycled row never keeps text from the
        // account it showed before.
        if (getItem(position).getUserId() != null) {
            holder.account_id.setText(getItem(position).getUserId());
        } else {
            holder.account_id.setText("");
        }

        if (getItem(position).getName() != null) {
            holder.account_name.setText(getItem(position).getName());
        } else {
            holder.account_name.setText("");
        }

        // The tag holds the Account itself, not the ViewHolder, so the holder is rebuilt and the
        // views looked up again on every call.
        convertView.setTag(getItem(position));
        return convertView;
    }

    /**
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return the account at the given position.
     */
    @Override
    public Account getItem(int position) {
        return super.getItem(position);
    }

    /**
     * ViewHolder.
     */
    private class ViewHolder {
        /**
         * A Text view for the account id number.
         */
        private TextView account_id;

        /**
         * Text View to show the account's name.
         */
        private TextView account_name;
    }
}
