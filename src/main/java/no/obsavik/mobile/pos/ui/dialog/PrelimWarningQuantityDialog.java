/*
 * Shows a quantity warning for the cart's current order and prints a preliminary receipt for it
 * when the user confirms. show() takes the account lock and allows one instance per fragment
 * manager. On confirm, a local-server setup first makes the order read-only and parks it; then the
 * receipt is printed, the dialog is dismissed, the active input field is refocused and the lock is
 * released. Cancel only dismisses and releases the lock.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class PrelimWarningQuantityDialog extends DialogFragment {

    public static <T extends Fragment> void show(T fragment) {
        String TAG = "PRELIM_QTY_WARNING_DIALOG";
        // An existing dialog under this tag ends the call before lock(), which keeps the lock from
        // being taken twice for one visible dialog.
        if (fragment.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }

        AccountManager.INSTANCE.lock();

        PrelimWarningQuantityDialog dialog = new PrelimWarningQuantityDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", fragment.getTag());
        dialog.setArguments(args);
        // Not cancelable, so the lock taken above is released only through the confirm or cancel
        // button.
        dialog.setCancelable(false);
        dialog.show(fragment.getFragmentManager(), TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_prelim_warning, null);
        ((Button) view.findViewById(R.id.button_confirm)).setOnClickListener(v -> {

            if (Server.getInstance().useLocalServer()) {
                Cart.INSTANCE.getOrder().setReadonly(true);
                // The receipt is printed right after this call returns, not from a completion
                // callback.
                MainActivity.getInstance().getServerCallMethods().parkOrders();
            }

            // Print preliminary reciept
            PrintService.sendToPrinter(MainActivity.getInstance(), Cart.INSTANCE.getOrder(), AppConfig.getState().getShop(), Cart.INSTANCE.getOrder().getRemoteId() == 0
                    , AccountManager.INSTANCE.getSavedReceiptHeader(), AccountManager.INSTANCE
                            .getSavedReceiptFooter(), false, false, true);

            dismiss();
            MainActivity.getInstance().focusOnActiveFragmentInputField();

            AccountManager.INSTANCE.releaseLock();
        });
        view.findViewById(R.id.button_cancel).setOnClickListener(v -> {
            dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
