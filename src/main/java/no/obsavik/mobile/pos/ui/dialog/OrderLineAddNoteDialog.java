package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * The note of an order line, e.g. for the kitchen.
 */
public class OrderLineAddNoteDialog extends DialogFragment {

    private OrderLine orderLine;

    public void setOrderLine(OrderLine orderLine) {
        this.orderLine = orderLine;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText note = new EditText(getActivity());
        note.setHint(R.string.note);
        // An existing note is put in the field so it can be edited rather than retyped.
        if (orderLine != null && orderLine.getNote() != null) {
            note.setText(orderLine.getNote());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_note)
                .setView(note)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    if (orderLine == null) {
                        return;
                    }
                    // An empty field stores an empty string, not null.
                    orderLine.setNote(note.getText().toString().trim());
                    // With no active order the note is only set on the line; nothing is logged or
                    // saved.
                    if (Cart.INSTANCE.hasActiveOrder()) {
                        EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), orderLine);
                        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                    }
                    MainActivity.getInstance().getCartFragment().refreshCart();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
