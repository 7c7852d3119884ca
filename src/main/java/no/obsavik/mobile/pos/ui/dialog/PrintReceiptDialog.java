package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

/**
 * A print-or-cancel prompt that passes the choice to a listener. It does not dismiss itself;
 * closing is left to the caller.
 */
public class PrintReceiptDialog extends DialogFragment {

    PrintReceiptDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View view = inflater.inflate(R.layout.print_receipt_dialog, null);

        View cancelButton = view.findViewById(R.id.button_receipt_cancel);
        // A missing button view is skipped, so the layout may leave out either button.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                // With no listener set, clicks do nothing. The listener should be set before the
                // user can tap.
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }

        View printButton = view.findViewById(R.id.button_receipt_print);
        if (printButton != null) {
            printButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSuccess();
                }
            });
        }

        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * The listener is a plain field and is not restored if the fragment is recreated.
     */
    public void setListener(PrintReceiptDialogListener listener) {
        this.listener = listener;
    }

    public interface PrintReceiptDialogListener {

        void onSuccess();

        void onCancel();
    }
}
