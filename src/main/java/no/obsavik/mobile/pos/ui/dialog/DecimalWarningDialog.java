/*
 * Shows a blocking warning for a Decimal value, with only a cancel button. show locks the account
 * before showing the dialog. Cancel either hands control to the numpad pay fragment's
 * onDismissPayment or releases that lock itself, then dismisses.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class DecimalWarningDialog extends DialogFragment {

    public static <T extends Fragment> void show(@NonNull T f, @NonNull Decimal decimal) {
        // At most one warning is shown at a time: a second call while the tag is present returns
        // before locking, so it takes no extra lock.
        if (f.getFragmentManager().findFragmentByTag("DECIMAL_WARNING_DIALOG") != null) return;

        AccountManager.INSTANCE.lock();

        DecimalWarningDialog dialog = new DecimalWarningDialog();

        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", f.getTag());
        // The decimal travels in the arguments, so a recreated dialog can still read it in
        // onCreateDialog.
        args.putSerializable("ARG_DECIMAL", decimal);

        dialog.setArguments(args);
        // The dialog is not cancellable, so leaving it goes through the cancel button and its lock
        // handling.
        dialog.setCancelable(false);
        dialog.show(f.getFragmentManager(), "DECIMAL_WARNING_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_decimal_warning, null);

        Decimal decimal = (Decimal) getArguments().getSerializable("ARG_DECIMAL");

        Button confirm = (Button) view.findViewById(R.id.button_confirm);
        // The confirm button is hidden, leaving cancel as the only action.
        confirm.setVisibility(View.GONE);

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> {
            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            } else {
                AccountManager.INSTANCE.releaseLock();
            }
            dismiss();
        });

        TextView textDecimal = (TextView) view.findViewById(R.id.text_decimal);
        textDecimal.setText(decimal.toString());

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(view);
        setCancelable(false);

        return alert.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
