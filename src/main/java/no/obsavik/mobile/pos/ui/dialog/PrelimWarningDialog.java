/*
 * Warns before printing preliminary receipts for all orders in the cart, and prints one receipt
 * per order once the user confirms. show() takes the account lock and opens the dialog at most
 * once per fragment manager. When a local server is used, confirm first marks the orders read-only
 * and parks them, then prints from the park callback; otherwise it prints at once. Both buttons
 * lead to releaseLock(): cancel calls it directly, and confirm reaches it through printPrelims,
 * which also dismisses the dialog and refocuses the active input field.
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

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class PrelimWarningDialog extends DialogFragment {

    public static <T extends Fragment> void show(T fragment) {
        String TAG = "PRELIM_WARNING_DIALOG";
        // A dialog with this tag already in the manager means one is showing. Returning here stops
        // a second call from taking the lock again and stacking a second dialog.
        if (fragment.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }

        AccountManager.INSTANCE.lock();

        PrelimWarningDialog dialog = new PrelimWarningDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", fragment.getTag());
        dialog.setArguments(args);
        // The dialog is not cancelable, so a back press or an outside tap cannot close it. The
        // user must pick a button, and the buttons are where the lock is released.
        dialog.setCancelable(false);
        dialog.show(fragment.getFragmentManager(), TAG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_prelim_orders_warning, null);
        ((Button) view.findViewById(R.id.button_confirm)).setOnClickListener(v -> {
            // The list is read once, so the park callback prints exactly the orders that were
            // parked.
            final List<Order> orders = Cart.INSTANCE.getOrders();
            if (Server.getInstance().useLocalServer()) {
                for (Order order : orders) {
                    // Orders become read-only before parking. Printing waits for onComplete, so
                    // receipts are printed only after the park call reports completion.
                    order.setReadonly(true);
                }
                MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder().build(), orders, new ParkOrdersListener() {
                    @Override
                    public void onComplete() {
                        printPrelims(orders);
                    }
                });
            } else {
                printPrelims(orders);
            }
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
        // getDialog() returns the dialog built in onCreateDialog, and its window is passed to
        // UserInteractionInterceptor together with the activity.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void printPrelims(List<Order> orders) {
        for (Order order : orders) {
            // The fourth argument is true only when the order's remote id is 0; for example,
            // orders with ids 0 and 17 give true, then false. Header and footer come from the
            // saved receipt settings.
            PrintService.sendToPrinter(MainActivity.getInstance(), order, AppConfig.getState().getShop(), order.getRemoteId() == 0
                    , AccountManager.INSTANCE.getSavedReceiptHeader(), AccountManager.INSTANCE
                            .getSavedReceiptFooter(), false, false, true);
        }
        dismiss();
        MainActivity.getInstance().focusOnActiveFragmentInputField();
        AccountManager.INSTANCE.releaseLock();
    }
}
