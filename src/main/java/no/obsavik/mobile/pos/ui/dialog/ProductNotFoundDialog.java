package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import no.obsavik.mobile.pos.R;

/**
 * Tells that a scanned or picked product is not known; only one is shown at a time.
 */
public class ProductNotFoundDialog extends DialogFragment {

    /**
     * The tag both names the fragment and finds one that is already open.
     */
    private static final String TAG = "ProductNotFoundDialog";

    public static void show(FragmentManager fragmentManager) {
        // If a dialog with this tag is already attached, nothing is added, so repeated scans do
        // not stack dialogs.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new ProductNotFoundDialog().show(fragmentManager, TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.product_not_found)
                .setMessage(R.string.product_not_found_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
