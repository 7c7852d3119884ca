/*
 * Asks whether a product is eaten in or taken away and reports the choice to a listener. The
 * product and listener are passed in through the constructor. Tapping a button calls onEatIn or
 * onTakeaway and then dismisses the dialog. With the no-argument constructor the listener is null,
 * so the buttons get no handlers and do nothing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class TakeawayOptionDialog extends DialogFragment {

    /**
     * Callback that receives the one choice made in this dialog.
     */
    public interface TakeawayOptionDialogListener {
        void onEatIn();
        void onTakeaway();
    }

    Button takeawayIn;
    Button takeawayOut;

    Product product;
    TakeawayOptionDialogListener listener;
    public TakeawayOptionDialog(Product product, TakeawayOptionDialogListener listener) {
        this.product = product;
        this.listener = listener;
    }

    /**
     * Empty constructor for fragment recreation; it leaves the listener null.
     */
    public TakeawayOptionDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_takeaway_option_dialog, null);
        takeawayIn = (Button)view.findViewById(R.id.btn_takeaway_in);
        takeawayOut = (Button)view.findViewById(R.id.btn_takeaway_out);
        builder.setView(view);

        if (listener!=null) {
            // The listener is called before dismiss, so it runs while the dialog is still
            // attached.
            takeawayIn.setOnClickListener(v -> {
                listener.onEatIn();
                dismiss();
            });
            takeawayOut.setOnClickListener(v -> {
                listener.onTakeaway();
                dismiss();
            });
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On screen layouts other than normal, the window wraps its content and is centred so it
        // does not stretch across the screen; any failure is printed and the default size is kept.
        if (!Utilities.isScreenLayoutNormal()) { //make sure the dialog isn't super wide..
            try {
                //Set width and height to wrap the content
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
