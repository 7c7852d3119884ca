/*
 * Shows each card terminal as a button labelled with its configuration name. A button is enabled
 * only when its terminal is open and not in bank mode. Tapping a button passes the terminal to the
 * choose dialog's listener and dismisses the dialog.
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
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CardTerminalChooseDialog;

public class CardTerminalListAdapter extends ArrayAdapter<CardTerminal> {

    private CardTerminalChooseDialog dialog;

    public CardTerminalListAdapter(Context context, int listItem, List<CardTerminal> list) {
        super(context, listItem, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflated layout's root is cast to TextView just below, so it must be one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payments_more_dialog_button, parent, false);
        }

        ((TextView) convertView).setText(getItem(position).getConfig().getName());

        // If the state checks throw, the exception goes to L.e and the view's enabled state is
        // left as it was.
        try {
            convertView.setEnabled(getItem(position).isOpen() && !getItem(position).isInBankMode());
        } catch (CardTerminalException e) {
            L.e(e);
        }

        // A tap has an effect only while the numpad pay fragment exists and a dialog with a
        // listener has been set.
        convertView.setOnClickListener(view -> {
            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                if (dialog != null && dialog.getListener() != null) {
                    // The terminal is stored on the dialog before the listener is told, and the
                    // dialog is dismissed last.
                    dialog.setTerminal(getItem(position));
                    dialog.getListener().onCardTerminalSelected(getItem(position));
                    dialog.dismiss();
                }
            }
        });

        return convertView;
    }

    /**
     * Ids are positions, so they change if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CardTerminal getItem(int position) {
        return super.getItem(position);
    }

    /**
     * This must be set before any tap can select a terminal.
     */
    public void setDialog(CardTerminalChooseDialog dialog) {
        this.dialog = dialog;
    }
}
