/*
 * Edits the note on the cart's current order. onStart takes the account lock, and the clear,
 * cancel and OK buttons each close the dialog and release it. Clear and OK write the note, refresh
 * the cart buttons, save the order to the database and send an order-changed event; cancel only
 * hides the keyboard. The text field starts with the order's note, or with the saved order note
 * when the order has none.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class OrderAddNoteDialog extends DialogFragment {

    EditText noteText;

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts. The button handlers are where the lock is released.
        AccountManager.INSTANCE.lock();
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // 80 percent of the screen width; for example, 1200 pixels gives 960.
                int displayWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                getDialog().getWindow().setLayout(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.order_add_note_dialog, null);
        builder.setView(view);

        view.findViewById(R.id.order_note_clear_button).setOnClickListener(v -> {
            Cart cart = Cart.INSTANCE;
            // Clearing stores an empty string, not null.
            cart.getOrder().setNote("");
            MainActivity.getInstance().getCartFragment().getCartButtons().refreshCartButtonStates();
            // The dialog closes and the lock is released before the save. A failed save is only
            // logged, and the event is still sent.
            OrderAddNoteDialog.this.dismiss();
            AccountManager.INSTANCE.releaseLock();
            try {
                DbAPI.saveOrUpdate(cart.getOrder());
            } catch (Exception e) {
                L.e(e);
            }
            EventAPI.orderEvent(PosEventAction.ORDER_CHANGED, Cart.INSTANCE.getOrder());
        });

        view.findViewById(R.id.order_note_cancel_button).setOnClickListener(v -> {
            hideKeyboard();
            OrderAddNoteDialog.this.dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        view.findViewById(R.id.order_note_ok_button).setOnClickListener(v -> {
            Cart cart = Cart.INSTANCE;
            // Whitespace is trimmed, so input made only of spaces stores an empty note.
            cart.getOrder().setNote(noteText.getText().toString().trim());
            MainActivity.getInstance().getCartFragment().getCartButtons().refreshCartButtonStates();
            hideKeyboard();
            OrderAddNoteDialog.this.dismiss();
            AccountManager.INSTANCE.releaseLock();
            try {
                DbAPI.saveOrUpdate(cart.getOrder());
            } catch (Exception e) {
                L.e(e);
            }
            EventAPI.orderEvent(PosEventAction.ORDER_CHANGED, Cart.INSTANCE.getOrder());
        });


        noteText = (EditText) view.findViewById(R.id.noteText);
        Cart cart = Cart.INSTANCE;
        // The order's own note takes priority. The saved note is used only when it is not blank
        // after trimming.
        if (cart.getOrder().getNote() != null && cart.getOrder().getNote().length() > 0) {
            noteText.setText(cart.getOrder().getNote());
        } else if (!TextUtils.isEmpty(AccountManager.INSTANCE.getSavedOrderNote().trim())) {
            noteText.setText(AccountManager.INSTANCE.getSavedOrderNote());
        }
        // Places the cursor after any prefilled text.
        noteText.setSelection(noteText.getText().toString().length());
        // The dialog can only be closed with its buttons, and each of them releases the lock.
        setCancelable(false);

        return builder.create();
    }

    protected void hideKeyboard() {
        try {
            // The keyboard is hidden only when a view in the dialog has focus. Any exception is
            // printed and ignored.
            View view = this.getDialog().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
