/*
 * Asks for a yes or no on a signature and writes the answer to a GaldavelEpasTerminal: OK sets it
 * verified, Cancel sets it not verified, and both then close the dialog. show does nothing when a
 * fragment with its tag already exists, and otherwise sets the terminal before showing, since both
 * buttons call it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.hardware.terminal.GaldavelEpasTerminal;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class GaldavelTerminalSignatureDialog extends DialogFragment {

    private GaldavelEpasTerminal terminal;

    public static <T extends Fragment> void show(T parent, GaldavelEpasTerminal terminal) {

        // Returning early on an existing tag means a call made while the dialog is present adds no
        // second one.
        if (parent.getFragmentManager().findFragmentByTag("GALDAVEL_TERMINAL_SIGNATURE_DIALOG") != null) {
            return;
        }

        GaldavelTerminalSignatureDialog ts = new GaldavelTerminalSignatureDialog();
        // Not cancelable, so back or an outside touch cannot close it without one of the two
        // answers reaching the terminal.
        ts.setCancelable(false);
        ts.setTerminal(terminal);
        ts.show(parent.getFragmentManager(), "GALDAVEL_TERMINAL_SIGNATURE_DIALOG");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.galdavel_terminal_signature_dialog, null);

        Button buttonOk = view.findViewById(R.id.button_ok);
        Button buttonCancel = view.findViewById(R.id.button_cancel);

        buttonOk.setOnClickListener(v -> {
            terminal.setSignatureVerified(true);
            dismiss();
        });
        buttonCancel.setOnClickListener(v -> {
            terminal.setSignatureVerified(false);
            dismiss();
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

    public void setTerminal(GaldavelEpasTerminal terminal) {
        this.terminal = terminal;
    }
}
