/*
 * Shows a dialog that can't be cancelled, with a percentage bar and a status line that follow data
 * sync progress events from the app's event bus. show() adds the fragment through a transaction,
 * and onCreateDialog builds the views. onResume subscribes to SyncProgressEvent and onPause ends
 * that subscription, so the bar only moves while the dialog is resumed. Each event carries a task
 * number and a count within that task, and updateUI turns the two into one overall percentage by
 * giving each task an equal slice of the bar.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.SyncProgressEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SyncProgressDialog extends DialogFragment {

    private Subscription progressListener;
    private TextView progressText;
    private NumberProgressBar progressBar;

    /**
     * Number of equal slices the bar is split into, so each task gets 100/9 percent, about 11.1.
     */
    private int totalTasks = 9;
    private int currentTask = 0;
    /**
     * currentProgress and currentMax hold the count and total within the current task, copied from
     * the latest event.
     */
    private int currentProgress = 0;
    private int currentMax = 100;

    /**
     * Returns null if beginTransaction throws; otherwise it returns the new instance, even when
     * add or commit threw, because the catch swallows both.
     */
    public static DialogFragment show(FragmentManager fm) {
        SyncProgressDialog dialog = null;
        try {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            dialog = new SyncProgressDialog();

            fragmentTransaction.add(dialog, "SYNC_PROGRESS_DIALOG");
            fragmentTransaction.commit();

        } catch (Exception e) {
        }

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_data_sync_progress, null);

        progressText = (TextView) view.findViewById(R.id.progressText);

        progressBar = (NumberProgressBar) view.findViewById(R.id.progress);
        progressBar.setReachedBarColor(Color.parseColor("#1D5785"));

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();

        // The dialog can't be closed by back press or by a touch outside it. It stays until the
        // code holding the fragment dismisses it, and the fragment-level setCancelable is the one
        // a DialogFragment applies to its dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        setCancelable(false);

        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // sample keeps only the newest event from each 500 ms window, so a burst of events redraws
        // at most twice a second. observeOn moves the update onto the main thread, where the views
        // may be touched.
        progressListener = EventBus.getInstance()
                .register(SyncProgressEvent.class)
                .sample(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateUI);
    }

    private void updateUI(SyncProgressEvent progressEvent) {

        this.currentTask = getTaskOrder(progressEvent.getEvent());
        this.currentProgress = progressEvent.getProgress();
        this.currentMax = progressEvent.getTotal();

        // The views are null until onCreateDialog has run, but the fields above are still updated.
        if (progressText != null && progressBar != null) {

            String taskText = getTaskName(progressEvent.getEvent());

            // Beräkna totalprocent (0-100%)
            float baseProgress = (float)(currentTask - 1) / totalTasks * 100;
            float taskProgress = ((float)currentProgress / currentMax) * (100.0f / totalTasks);
            // Example: event 3 with 50 of 200 gives a base of (3-1)/9*100 = 22.2 and a task share
            // of 50/200 * 11.1 = 2.8, so the bar shows 25 after the int cast drops the fraction.
            int totalProgress = (int)(baseProgress + taskProgress);

            progressBar.setProgress(totalProgress);
            // The text shows the raw counts of the current task, for example the barcode label
            // followed by " - (50/200)".
            progressText.setText(String.format("%s - (%d/%d)", taskText, currentProgress, currentMax));
        }
    }

    @Override
    public void onPause() {
        // Stops the updates while the dialog is not resumed; onResume subscribes again.
        if (progressListener != null) progressListener.unsubscribe();
        super.onPause();
    }

    /**
     * Event number 7, and any other number not listed, falls to the generic processing text.
     */
    private String getTaskName(int taskNum) {
        switch (taskNum) {
            case 1:
                return getString(R.string.loading_settings);
            case 2:
                return getString(R.string.loading_products);
            case 3:
                return getString(R.string.loading_barcodes);
            case 4:
                return getString(R.string.loading_customers);
            case 5:
                return getString(R.string.sending_completed_orders);
            case 6:
                return getString(R.string.sending_parked_orders);
            case 8:
                return getString(R.string.loading_qlm_images);
            case 9:
                return getString(R.string.updating_database);
            default:
                return getString(R.string.processing);
        }
    }

    /**
     * Maps event numbers to their place in the run: 8 and 9 move down to 7 and 8, which closes the
     * gap at 7. Unknown numbers give 0.
     */
    private int getTaskOrder(int taskNum) {
        switch (taskNum) {
            case 1: return 1; // Settings
            case 2: return 2; // Products
            case 3: return 3; // Stregkoder
            case 4: return 4; // Kunder
            case 5: return 5; // Ordrar skicka
            case 6: return 6;
            case 8: return 7;
            case 9: return 8;
            default: return 0;
        }
    }
}
