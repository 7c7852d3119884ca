/*
 * Lists prepaid gift cards in editable rows, each with a button that writes the card's number to
 * an NFC tag through MainActivity's NFC manager. getView fills the number field and attaches a
 * click handler bound to the row's position. The handler writes a fixed prefix followed by the
 * number and then reports the result. When setDialog has supplied a dialog, the message goes to
 * that dialog; otherwise it appears as a long Toast. setDialog must therefore be called before a
 * tap for the message to reach the dialog.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.GiftcardNfcWriteDialog;

public class GiftcardNfcWriteListAdapter extends ArrayAdapter<Prepaid> {
    /**
     * After the constructor this refers to the same list handed to ArrayAdapter, so changes made
     * through either are seen by both.
     */
    private List<Prepaid> items = new ArrayList<Prepaid>();
    private GiftcardNfcWriteDialog dialog;

    public GiftcardNfcWriteListAdapter(Context context, int textViewResourceId, List<Prepaid> items_) {
        super(context, textViewResourceId, items_);
        items = items_;
    }

    private class ViewHolder {
        private EditText tvNumber;
        private ImageButton btnWrite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.giftcard_nfc_write_list_item, parent, false);
        }

        GiftcardNfcWriteListAdapter.ViewHolder holder = new GiftcardNfcWriteListAdapter.ViewHolder();
        holder.tvNumber = (EditText) convertView.findViewById(R.id.giftcard_number);
        holder.btnWrite = (ImageButton) convertView.findViewById(R.id.giftcard_nfcwrite_button);

        // A null item is shown as empty text, so a recycled row does not display a previous card's
        // number.
        if (getItem(position) != null) {
            holder.tvNumber.setText(getItem(position).getNumber());
        } else {
            holder.tvNumber.setText("");
        }

        // Each bind replaces the listener from the row's earlier use, so the button acts on the
        // position captured in this call.
        holder.btnWrite.setOnClickListener((final View view) -> {
            Log.d("NFC", "Writing giftcard = " + "1G1" + getItem(position).getNumber());
            // The result 0 counts as success; any other return value is reported with the generic
            // error message.
            int err = MainActivity.getInstance().getNfcManager().write(("1G1" + getItem(position).getNumber()));
            if (err == 0) {
                if (dialog != null) {
                    dialog.writeMessage(R.string.rfid_writed);
                } else {
                    Toast.makeText(MainActivity.getInstance(), R.string.rfid_writed, Toast.LENGTH_LONG).show();
                }
            } else {
                if (dialog != null) {
                    dialog.writeMessage(R.string.error_generic);
                } else {
                    Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The tag holds the Prepaid item, not the holder.
        convertView.setTag(getItem(position));

        return convertView;
    }


    @Override
    public Prepaid getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Passing null sends later results back to Toast messages.
     */
    public void setDialog(GiftcardNfcWriteDialog dialog) {
        this.dialog = dialog;
    }
}
