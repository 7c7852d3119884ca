/*
 * Presents an editable list of serial-number strings, where each row's EditText writes its text
 * back into the backing list. A button fills a row with a timestamp. Edits are stored when the
 * field loses focus, when the generate button is pressed, and when a focused row is recycled for
 * another position. Because items is the same list given to ArrayAdapter, these writes change what
 * getItem returns.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;

public class SerialNumberListAdapter extends ArrayAdapter<String> {

    /**
     * This is the same list object held by ArrayAdapter, so items.set updates the adapter's data
     * directly.
     */
    private List<String> items;

    public SerialNumberListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        items = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.serial_number_list_item, parent, false);
        }
        ViewHolder holder = new ViewHolder();

        holder.tvNumber = convertView.findViewById(R.id.serial_text);
        holder.btnGenerate = convertView.findViewById(R.id.serial_generate_button);

        // The field's tag records the position it was last bound to. If the field still has focus
        // while being rebound, its pending text is saved to that old position first. The size
        // check skips positions past the end of a list that has shrunk.
        Object boundPosition = holder.tvNumber.getTag();
        if (holder.tvNumber.hasFocus() && boundPosition instanceof Integer
                && (Integer) boundPosition < items.size()) {
            items.set((Integer) boundPosition, holder.tvNumber.getText().toString());
        }
        holder.tvNumber.setTag(position);

        if (this.getItem(position) != null) {
            holder.tvNumber.setText(this.getItem(position));
        } else {
            holder.tvNumber.setText("");
        }

        // A new listener replaces the old one on each bind and captures the current position. Text
        // is written back only when focus is lost.
        holder.tvNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                items.set(position, holder.tvNumber.getText().toString());
            }
        });

        holder.btnGenerate.setOnClickListener(v ->  {
            // The pattern yields a 17-digit timestamp to the millisecond, which is stored in the
            // list at once.
            holder.tvNumber.setText(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            items.set(position, holder.tvNumber.getText().toString());
        });

        // The row's tag holds the item string, separate from the position tag kept on the
        // EditText.
        convertView.setTag(this.getItem(position));

        return convertView;
    }

    @Override
    public String getItem(int position) {
        return super.getItem(position);
    }


    private class ViewHolder {
        private EditText tvNumber;
        private ImageButton btnGenerate;
    }

}
