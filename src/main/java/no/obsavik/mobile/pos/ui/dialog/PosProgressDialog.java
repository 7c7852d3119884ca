/*
 * Shows a blocking progress dialog with a message from the caller and returns the fragment so the
 * caller can dismiss it when the work is done. showProgress stores the message in the arguments
 * and shows the dialog under the POS_PROGRESS tag. onCreateDialog reads the message back and turns
 * off every way of cancelling.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class PosProgressDialog extends DialogFragment {

    public static DialogFragment showProgress(FragmentManager fm, String message){
        PosProgressDialog dialog = new PosProgressDialog();
        Bundle args = new Bundle();
        args.putString("ARG_MESSAGE", message);
        dialog.setArguments(args);
        dialog.show(fm, "POS_PROGRESS");
        // Setting this after show still takes effect, because show only commits a transaction and
        // the dialog itself is built later in onCreateDialog.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_progress, null);

        TextView textMessage = (TextView) dialogLayout.findViewById(R.id.text_progress_message);

        textMessage.setText(getArguments().getString("ARG_MESSAGE"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        // Cancel is turned off on the builder, the built dialog, outside touches and the fragment,
        // so only dismissing the returned fragment closes it.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
