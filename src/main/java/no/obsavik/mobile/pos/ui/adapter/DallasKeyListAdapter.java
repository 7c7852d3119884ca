/*
 * Lists accounts in an adapter-backed list widget, one row per account, showing the account's
 * name, security code and user id. getView reuses the row the widget passes in, or inflates
 * dallas_key_fragment_list_item when none is passed, and then fills the three text views. A null
 * value is written as an empty string, so a recycled row never keeps the previous account's text.
 * The row's tag is set to the Account, so a click handler can read the account from the clicked
 * view.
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
import no.obsavik.mobile.pos.data.Account;

public class DallasKeyListAdapter extends ArrayAdapter<Account> {

    public DallasKeyListAdapter(Context context, int textViewResourceId, List<Account> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        private TextView account_name;
        private TextView account_key;
        private TextView account_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.dallas_key_fragment_list_item, parent, false);
        }
        // The holder is created on every call and is not kept in the tag, so each bind repeats all
        // three view lookups.
        DallasKeyListAdapter.ViewHolder holder = new DallasKeyListAdapter.ViewHolder();
        holder.account_name = (TextView) convertView.findViewById(R.id.dallas_account_name);
        holder.account_key = (TextView) convertView.findViewById(R.id.dallas_account_key);
        holder.account_id = (TextView) convertView.findViewById(R.id.dallas_account_id);


        if (getItem(position).getName() != null) {
            holder.account_name.setText(getItem(position).getName());
        }
        else {
            holder.account_name.setText("");
        }
        if (getItem(position).getSecurityCode() != null ) {
            holder.account_key.setText(getItem(position).getSecurityCode());
        }
        else {
            holder.account_key.setText("");
        }
        if (getItem(position).getUserId() != null ) {
            holder.account_id.setText(getItem(position).getUserId());
        }
        else {
            holder.account_id.setText("");
        }

        // The tag holds the Account rather than the holder, and click handling can rely on that.
        convertView.setTag(getItem(position));

        return convertView;
    }

    @Override
    public Account getItem(int position) {
        return super.getItem(position);
    }
}
