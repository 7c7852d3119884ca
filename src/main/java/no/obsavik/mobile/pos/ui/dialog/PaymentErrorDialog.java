/*
 * Shows a single-instance payment error dialog that cannot be cancelled and holds the
 * AccountManager lock while it is on screen. show takes the lock before displaying it, and the OK
 * button releases it after dismissing, so those two calls bracket the dialog's life. onStart
 * passes the dialog window to UserInteractionInterceptor.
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
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class PaymentErrorDialog extends DialogFragment {


    public static <T extends Fragment> void show(T listener){
        // Returns early if a dialog with this tag is already attached, so repeated errors neither
        // stack dialogs nor take the lock a second time.
        if(listener.getFragmentManager().findFragmentByTag("PAYMENT_ERROR_DIALOG")!=null)return;

        AccountManager.INSTANCE.lock();

        PaymentErrorDialog dialog = new PaymentErrorDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", listener.getTag());
        dialog.setArguments(args);
        // Back press and outside touches cannot close the dialog, so the OK button, which also
        // releases the lock, is the only way out.
        dialog.setCancelable(false);
        dialog.show(listener.getFragmentManager(), "PAYMENT_ERROR_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_payment_error, null);

        Button buttonOk = dialogLayout.findViewById(R.id.button_ok);

        buttonOk.setOnClickListener(v -> {
            dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists only once onCreateDialog has built
        // the dialog.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
