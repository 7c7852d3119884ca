/*
 * Shows a progress dialog for a data sync that cannot be cancelled, fed by DataSyncProgressEvent
 * messages from the event bus. The subscription is opened in onResume and closed in onPause.
 * updateUi sets the bar and a remaining-time text from each sampled event.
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

import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.DataSyncProgressEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DataSyncProgressDialog extends DialogFragment {

    private TextView textEstimatedTime;
    private ProgressBar progressBar;
    private Subscription progressListener;

    /**
     * Adds the dialog under the tag DATA_SYNC_PROGRESS and returns it. Any exception is swallowed,
     * so the result is null if the transaction cannot be begun, or a dialog that was never shown
     * if add or commit throws.
     */
    public static DialogFragment show(FragmentManager fragmentManager) {
        DataSyncProgressDialog dialog = null;
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialog = new DataSyncProgressDialog();
            ft.add(dialog, "DATA_SYNC_PROGRESS");
            ft.commit();
        } catch (Exception ignored) {}
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_data_sync_progress, null);

        textEstimatedTime = (TextView) view.findViewById(R.id.text_estimated_time);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(view);
        // Back presses and outside touches are blocked on the builder, the dialog and the fragment
        // alike, so the dialog stays up until code removes it.
        alert.setCancelable(false);

        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setCancelable(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are sampled to at most one per 500 ms and delivered on the main thread, so a fast
        // sync does not flood the UI.
        progressListener = EventBus.getInstance().register(DataSyncProgressEvent.class).sample(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateUi);
    }

    private void updateUi(DataSyncProgressEvent e) {
        progressBar.setMax(e.getTotal());
        progressBar.setProgress(e.getProgress());

        // Remaining time assumes 3 ms per outstanding item. With 60000 items left it is 180 s,
        // shown as 3 minutes; 119 s shows as 1 minute by integer division; 2000 items give 6
        // seconds; under 5 seconds the text is blank.
        long timeLeft = (e.getTotal() - e.getProgress()) * 3L / 1000L;
        if (timeLeft >= 60) {
            int val = (int) (timeLeft / 60);
            textEstimatedTime.setText(getResources().getQuantityString(R.plurals.minutes_left, val, val));
        } else if (timeLeft >= 5) {
            int val = (int) timeLeft;
            textEstimatedTime.setText(getResources().getQuantityString(R.plurals.seconds_left, val, val));
        } else {
            textEstimatedTime.setText("");
        }
    }

    @Override
    public void onPause() {
        if (progressListener != null) {
            progressListener.unsubscribe();
        }
        super.onPause();
    }
}
