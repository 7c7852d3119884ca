/*
 * Shows a progress dialog for a firmware update that cannot be cancelled, and lets the caller push
 * percentage values into it. show adds the fragment under the tag FIRMWARE_PROGRESS and returns
 * the instance. onCreateDialog inflates the layout and caches the bar and label, and updateUi
 * writes to both. The commit runs asynchronously, so updateUi must only be called after the dialog
 * has been created; before that the cached views are still null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import no.obsavik.mobile.pos.R;

public class FirmwareUpdateDialog extends DialogFragment {

    private TextView progressPercent;
    private ProgressBar progressBar;

    public static FirmwareUpdateDialog show(FragmentManager manager) {
        // This stays null only if the constructor throws; a failure in add or commit is printed,
        // but the instance is still returned.
        FirmwareUpdateDialog dialog = null;
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            dialog = new FirmwareUpdateDialog();
            fragmentTransaction.add(dialog, "FIRMWARE_PROGRESS");
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_firmware_update, null);

        progressPercent = view.findViewById(R.id.progress_percent);
        progressBar = view.findViewById(R.id.progress);

        // Set up builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false);

        Dialog dialog = builder.create();
        // Back presses and outside touches are blocked on both the dialog and the fragment,
        // because DialogFragment reapplies its own cancelable flag to the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    public void updateUi(int progressPercentValue) {
        // One value drives both views; for example, 42 sets the bar to 42 and the label to "42%".
        progressBar.setProgress(progressPercentValue);
        progressPercent.setText(progressPercentValue + "%");
    }
}
