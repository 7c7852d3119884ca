/*
 * Shows a quantity warning that must be confirmed or cancelled, holding the AccountManager lock
 * for as long as it is open. show returns at once if a dialog with this tag is attached; otherwise
 * it locks, keeps the listener on the instance and shows the dialog with cancel disabled. Cancel
 * passes control to the numpad pay fragment's onDismissPayment when that fragment is added.
 * Confirm passes it to listener.onConfirmPayment. Each path releases the lock itself when it has
 * no receiver.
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
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class PaymentZeroQuantityWarningDialog extends DialogFragment {

    /**
     * Kept in memory only, so it is null after the fragment is recreated and confirm then just
     * releases the lock and dismisses.
     */
    private PaymentZeroQuantityWarningDialogListener listener;

    public interface PaymentZeroQuantityWarningDialogListener {
        void onConfirmPayment();
    }


    /**
     * context provides the fragment manager and the tag under which the dialog is shown; listener
     * is what confirm calls.
     */
    public static <T extends Fragment> void show(T context, PaymentZeroQuantityWarningDialogListener listener){
        // An attached dialog with this tag means the lock is already taken, so the call does
        // nothing rather than lock again.
        if(context.getFragmentManager().findFragmentByTag("PAYMENT_QTY_WARNING_DIALOG")!=null)return;

        AccountManager.INSTANCE.lock();

        PaymentZeroQuantityWarningDialog dialog = new PaymentZeroQuantityWarningDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", context.getTag());
        dialog.setArguments(args);
        dialog.listener = listener;
        // Without cancel, back and outside touches cannot close the dialog, so one of the two
        // buttons must run and settle the lock.
        dialog.setCancelable(false);
        dialog.show(context.getFragmentManager(), "PAYMENT_QTY_WARNING_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_payment_qty_warning, null);

        Button buttonConfirm = dialogLayout.findViewById(R.id.button_confirm);
        dialogLayout.findViewById(R.id.button_cancel).setOnClickListener(v -> {
            // Dismisses first, then either lets an added numpad pay fragment handle the dismissed
            // payment or releases the lock itself.
            dismiss();
            if (MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            } else {
                AccountManager.INSTANCE.releaseLock();
            }
        });

        // Confirm leaves the lock for the listener to release; without one it is released here.
        buttonConfirm.setOnClickListener(v -> {

            if (listener != null) {
                listener.onConfirmPayment();
            } else {
                AccountManager.INSTANCE.releaseLock();
            }

            dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreateDialog because getDialog().getWindow() is available
        // only after the dialog is built.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
