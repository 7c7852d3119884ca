/*
 * Lists the supplied gift cards through a GiftcardNfcWriteListAdapter while the app's NFC manager
 * is paused, and shows a result message set through writeMessage. The list must be supplied with
 * setGiftcards before the dialog is created, because onCreateDialog hands it straight to the
 * adapter together with a reference to this dialog. onStart stops the NFC manager, and only the
 * Close button starts it again.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.GiftcardNfcWriteListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class GiftcardNfcWriteDialog extends DialogFragment {

    TextView message;

    List<Prepaid> giftcards;

    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // Larger screens use 40% of the display width; for example, a 1280 px display
                // gives a 512 px dialog.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.40);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (MainActivity.getInstance().getNfcManager() != null) {
            MainActivity.getInstance().getNfcManager().stop();
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.giftcard_nfc_write_dialog, null);

        ListView giftcardNfcWriteList = (ListView) view.findViewById(R.id.giftcard_list);
        message = (TextView) view.findViewById(R.id.giftcard_nfcwrite_result);

        GiftcardNfcWriteListAdapter adapter = new GiftcardNfcWriteListAdapter(MainActivity.getInstance(), 0, giftcards);
        // The adapter receives this dialog, which gives it access to writeMessage.
        adapter.setDialog(this);
        giftcardNfcWriteList.setAdapter(adapter);
        // Lets focusable views inside the rows take focus instead of the row itself.
        giftcardNfcWriteList.setItemsCanFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.close, (dialog, whichButton) -> {
            dialog.dismiss();

            if (MainActivity.getInstance().getNfcManager() != null) {
                MainActivity.getInstance().getNfcManager().start();
            }
        });

        builder.setView(view);

        Dialog dialog = builder.create();
        // Cancelable is turned off on both the dialog and the fragment, so Close is the only way
        // out and NFC restarts only from there.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        // The keyboard is forced visible unless USE_SOFTWARE_KEYBOARD is set to false; the default
        // is true.
        if (DbAPI.Parameters.getBoolean("USE_SOFTWARE_KEYBOARD", true)) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    public void setGiftcards(List<Prepaid> giftcards) {
        this.giftcards = giftcards;
    }

    public void writeMessage(int resource) {
        // message is assigned in onCreateDialog, so this must not be called before the dialog is
        // created.
        this.message.setText(resource);
    }
}
