/*
 * Shows a price warning for the cart's current order and prints a preliminary receipt for it on
 * confirmation. show() takes the account lock and opens at most one instance per fragment manager.
 * Confirm marks the order read-only and parks it when a local server is used, then prints,
 * dismisses, refocuses the active input field and releases the lock. Cancel only dismisses and
 * releases.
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

public class PrelimWarningPriceDialog extends DialogFragment {

    public static <T extends Fragment> void show(T fragment) {
        String TAG = "PRELIM_PRICE_WARNING_DIALOG";
        // Returns before locking when a dialog with this tag is already present, so repeated calls
        // neither lock twice nor show two dialogs.
        if (fragment.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }

        AccountManager.INSTANCE.lock();

        PrelimWarningPriceDialog dialog = new PrelimWarningPriceDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", fragment.getTag());
        dialog.setArguments(args);
        // Back press and outside taps are disabled, so the dialog closes only through its two
        // buttons, which are the two places that release the lock.
        dialog.setCancelable(false);
        dialog.show(fragment.getFragmentManager(), TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_payment_price_warning, null);
        ((Button) view.findViewById(R.id.button_confirm)).setOnClickListener(v -> {

            if (Server.getInstance().useLocalServer()) {
                Cart.INSTANCE.getOrder().setReadonly(true);
                // Printing follows as soon as the no-argument parkOrders() returns; no completion
                // callback is awaited here.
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
