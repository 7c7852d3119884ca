/*
 * Warns that a table is missing and keeps the account locked until the user confirms. show() adds
 * the dialog only when none with its tag is already present, locks AccountManager and shows it
 * non-cancelable. The OK button is the only way out: it dismisses the dialog, releases the lock
 * and opens the cart's table dialog.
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
import androidx.fragment.app.FragmentManager;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class TableMissingWarningDialog extends DialogFragment {

    public static <T extends Fragment> void show(T tableDialogListener){
        // If a warning with this tag is already shown, nothing happens, so the lock is not taken a
        // second time and each lock is paired with one release.
        if(tableDialogListener.getFragmentManager().findFragmentByTag("TABLE_MISSING_WARNING_DIALOG") == null){
            //lock the system
            AccountManager.INSTANCE.lock();

            FragmentManager fm = tableDialogListener.getFragmentManager();
            TableMissingWarningDialog dialog = new TableMissingWarningDialog();

            Bundle args = new Bundle();
            // The calling fragment's tag is saved in the arguments so it is kept if the dialog is
            // recreated.
            args.putString("ARG_LISTENER_TAG", tableDialogListener.getTag());
            dialog.setArguments(args);
            // Not cancelable, so back or an outside tap cannot close the dialog while the lock is
            // held.
            dialog.setCancelable(false);
            dialog.show(fm, "TABLE_MISSING_WARNING_DIALOG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_table_missing, null);

        Button okButton = (Button)view.findViewById(R.id.button_ok);
        // The lock is released before the table dialog opens.
        okButton.setOnClickListener(v -> {
            dismiss();
            AccountManager.INSTANCE.releaseLock();
            MainActivity.getInstance().getCartFragment().getCartButtons().openTableDialog();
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
