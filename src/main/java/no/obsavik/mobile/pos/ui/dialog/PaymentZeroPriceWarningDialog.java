/*
 * Shows a price warning that the cashier must confirm or cancel, holding the AccountManager lock
 * from show until one of the buttons passes it on. show does nothing if this tag is already
 * attached; otherwise it takes the lock, stores the listener on the instance and shows the dialog.
 * Cancel hands the lock to the numpad pay fragment's onDismissPayment when that fragment is added.
 * Confirm hands it to the listener. When neither receiver exists, the lock is released directly.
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

public class PaymentZeroPriceWarningDialog extends DialogFragment {


    /**
     * Held only in memory, not in the arguments, so after the fragment is recreated it is null and
     * confirm just releases the lock and dismisses.
     */
    private PaymentZeroPriceWarningDialogListener listener;

    public interface PaymentZeroPriceWarningDialogListener {
        void onConfirm();
    }

    /**
     * context supplies the fragment manager and the tag; listener is the callback that confirm
     * runs.
     */
    public static <T extends Fragment> void show(T context, PaymentZeroPriceWarningDialogListener listener) {

        // A dialog already under this tag means the lock is already held, so returning here avoids
        // locking twice.
        if (context.getFragmentManager().findFragmentByTag("PAYMENT_PRICE_WARNING_DIALOG") != null)
            return;

        AccountManager.INSTANCE.lock();

        PaymentZeroPriceWarningDialog dialog = new PaymentZeroPriceWarningDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", context.getTag());
        dialog.setArguments(args);
        dialog.listener = listener;
        // Neither back nor an outside touch can close it, which would skip both button paths and
        // leave the lock held.
        dialog.setCancelable(false);
        dialog.show(context.getFragmentManager(), "PAYMENT_PRICE_WARNING_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_payment_price_warning, null);

        Button buttonConfirm = dialogLayout.findViewById(R.id.button_confirm);
        dialogLayout.findViewById(R.id.button_cancel).setOnClickListener(v -> {
            // When the numpad pay fragment is added, its onDismissPayment handles the cancel;
            // otherwise the lock is released here, so cancel always clears the hold taken in show.
            dismiss();
            if (MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            } else {
                AccountManager.INSTANCE.releaseLock();
            }

        });

        // Confirm leaves releasing the lock to the listener; without one the lock is released here.
        buttonConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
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
        // Done in onStart because the dialog window exists only once onCreateDialog has built the
        // dialog.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
