/*
 * Shows a non-cancelable dialog where the user picks one of three reserve states (outdoor, indoor
 * or mixed) and confirms or cancels. show() opens at most one copy under a fixed tag and stores
 * the calling fragment's tag in the arguments. onCreateDialog inflates the layout through
 * MainActivity and binds the views. onStart then wires the buttons. OK maps the checked radio
 * button to a PosPumpReserveState value and, when MainActivity holds a pump change event, walks
 * its pumps on an IO thread, then dismisses the dialog on the main thread once the work emits.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.PosPump;
import no.obsavik.mobile.pos.data.PosPumpReserveState;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PumpChangeStatusDialog extends DialogFragment {

    public static <T extends Fragment> void show(T fragment) {
        // Returns early if a dialog with this tag is already attached, so repeated calls never
        // stack a second copy.
        if (fragment.getFragmentManager().findFragmentByTag("PUMP_CHANGE_STATUS_DIALOG") != null) return;
        PumpChangeStatusDialog pumpChangeStatusDialog = new PumpChangeStatusDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", fragment.getTag());
        pumpChangeStatusDialog.setArguments(args);
        // With cancelable off, Back and outside touches do not close the dialog; only the Cancel
        // button or a successful OK does.
        pumpChangeStatusDialog.setCancelable(false);
        pumpChangeStatusDialog.show(fragment.getFragmentManager(), "PUMP_CHANGE_STATUS_DIALOG");
    }

    /**
     * These fields are filled by ButterKnife.inject in onCreateDialog and stay null until then.
     */
    ProgressBar pumpProgress;
    RadioButton rbOutdoor;
    RadioButton rbIndoor;
    RadioButton rbMixed;
    Button btnCancel;
    Button btnOk;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        View layout = MainActivity.getInstance().getLayoutInflater()
                .inflate(R.layout.pump_change_status_dialog, null);
        // Must run before onStart, which dereferences the injected buttons and progress bar.
        ButterKnife.inject(this, layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setView(layout);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached in onStart because getDialog() and the injected views exist only
        // after onCreateDialog has run.
        btnCancel.setOnClickListener(view -> {
            getDialog().dismiss();
        });
        btnOk.setOnClickListener(view -> {
            pumpProgress.setVisibility(View.VISIBLE);
            if (MainActivity.getInstance().getPumpChangeEvent() != null) {
                int val;
                // Indoor is checked before outdoor, and mixed is the fallback whenever neither of
                // those two is checked.
                if (rbIndoor.isChecked()) {
                    val = PosPumpReserveState.INDOOR.getVal();
                } else if (rbOutdoor.isChecked()) {
                    val = PosPumpReserveState.OUTDOOR.getVal();
                } else {
                    val = PosPumpReserveState.MIXED.getVal();
                }
                // The pump pass runs on Schedulers.io(), and its callbacks are delivered on the
                // Android main thread so they can touch views and the dialog.
                Observable.<Boolean>create(subscriber -> {
                    try {
                        for (PosPump pump : MainActivity.getInstance().getPumpChangeEvent().getPumps()) {

                        }
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        pumpProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Boolean bResponse) {
                        // A single true value is emitted on success, and that emission is what
                        // closes the dialog.
                        getDialog().dismiss();
                    }
                });
            }
        });
        // Runs on every onStart, after the listeners are set, and passes the dialog's window and
        // the hosting activity to UserInteractionInterceptor.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }
}
