/*
 * Non-cancelable dialog shown while a cash drawer is open. It can show the change to hand back and
 * poll the drawer until it closes. The static show and showChange methods keep a single instance
 * under one fixed tag and update an existing instance instead of adding a second one. State lives
 * in the arguments Bundle: the change text and the drawer-check flag drive updateDialogUI, polling
 * starts in onResume and stops in onPause. Closing the drawer, a polling error or the OK button
 * dismisses the dialog and notifies the listener fragment found by its stored tag.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashDrawerDialog extends DialogFragment {

    /**
     * Fixed fragment tag by which both static entry points find the one shown instance.
     */
    private static final String TAG_DIALOG = "CASH_DRAWER_OPEN_DIALOG";

    private static final String TAG = "OpenedCashDrawerDialog";

    protected static final String ARG_LISTENER_TAG = "ARG_LISTENER_TAG";
    /**
     * The presence of this key, not its value, decides whether the change section is shown.
     */
    protected static final String ARG_CHANGE = "ARG_CHANGE";
    protected static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    protected static final String ARG_CHECK_DRAWER_STATE = "ARG_CHECK_DRAWER_STATE";

    public interface OpenedCashDrawerDialogListener {

        void onCashDrawerClosed(int requestCode);
    }

    /**
     * Set by the generated injector in onCreateDialog, so these fields stay package-private and
     * are null before that.
     */
    View buttonOk;

    View progressView;

    View titleChange;
    TextView textChange;

    View divider;

    View titleDrawer;
    View messageDrawer;

    /**
     * Current polling subscription; it is replaced on each check and unsubscribed on pause.
     */
    private Subscription checkDrawerStatusTask;

    /**
     * Ensures that only one instance of CashDrawerDialog is visible
     */
    public static void show(FragmentManager fm) {
        // An existing dialog only has drawer checking switched on, and any change it already shows
        // is kept.
        if (fm.findFragmentByTag(TAG_DIALOG) != null) {
            Log.d(TAG, "Updating dialog: show change");
            ((CashDrawerDialog) fm.findFragmentByTag(TAG_DIALOG)).setCheckDrawerStatus();
        } else {
            Log.d(TAG, "Show dialog");
            if (fm.findFragmentByTag(TAG_DIALOG) != null) {
                Log.d(TAG, "Show dialog: already opened");
                return;
            }
            CashDrawerDialog dialog = new CashDrawerDialog();
            Bundle args = new Bundle();
            // A dialog created here has no listener tag, so closing it notifies nobody.
            args.putBoolean(ARG_CHECK_DRAWER_STATE, true);
            dialog.setArguments(args);
            dialog.show(fm, TAG_DIALOG);
        }
    }

    /**
     * Ensures that only one instance of CashDrawerDialog is visible
     */
    public static <T extends Fragment & OpenedCashDrawerDialogListener> void showChange(T listenerFragment, int requestCode, Decimal change) {
        // The listener is found again later by its fragment tag, so listenerFragment must have been added
        // with a tag.
        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();

        // An existing dialog gets only the new change text; it keeps its original listener tag and
        // request code, and the new ones are ignored.
        if (fm.findFragmentByTag(TAG_DIALOG) != null) {
            Log.d(TAG, "Updating dialog: show change");
            ((CashDrawerDialog) fm.findFragmentByTag(TAG_DIALOG)).showChange(change);
        } else {
            Log.d(TAG, "Show dialog");
            CashDrawerDialog dialog = new CashDrawerDialog();
            Bundle args = new Bundle();
            // No drawer-check flag is set here, so this dialog does not poll unless show is called
            // later.
            args.putString(ARG_LISTENER_TAG, listenerFragment.getTag());
            args.putInt(ARG_REQUEST_CODE, requestCode);
            args.putString(ARG_CHANGE, formatChange(change));
            dialog.setArguments(args);
            dialog.show(fm, TAG_DIALOG);
        }
    }

    private static String formatChange(Decimal change) {
        // With rounding on, for example, 12.4 becomes 12 and 12.5 becomes 13, because Math.round
        // rounds half up.
        if (AppConfig.getState().isRoundingEnabled()) {
            return Decimal.make(Math.round(change.toDouble())).toString();
        } else {
            return change.toString();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_drawer_opened, null, false);
        // Injection must come before updateDialogUI, which reads the injected fields.
        ButterKnife.inject(this, root);
        updateDialogUI();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelable is turned off on the builder, the dialog and the fragment, so back presses
        // and outside touches do not close it; only dismiss calls do.
        setCancelable(false);
        return dialog;
    }

    private void updateDialogUI() {
        // Visibility is recomputed from the arguments each time; the divider appears only when
        // both sections are visible.
        if (isShowingChange()) {
            textChange.setText(getArguments().getString(ARG_CHANGE));
            titleChange.setVisibility(View.VISIBLE);
            textChange.setVisibility(View.VISIBLE);
        } else {
            titleChange.setVisibility(View.GONE);
            textChange.setVisibility(View.GONE);
        }
        if (isCheckingDrawer()) {
            titleDrawer.setVisibility(View.VISIBLE);
            messageDrawer.setVisibility(View.VISIBLE);
        } else {
            titleDrawer.setVisibility(View.GONE);
            messageDrawer.setVisibility(View.GONE);
        }
        if (isCheckingDrawer() && isShowingChange()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // When the CASHDRAWER_CONTROL parameter is true, the OK button is hidden, which leaves
        // closing to the drawer check.
        if (DbAPI.Parameters.getBoolean("CASHDRAWER_CONTROL", false)) {
            buttonOk.setVisibility(View.GONE);
        } else {
            buttonOk.setVisibility(View.VISIBLE);
        }
    }

    private void showChange(Decimal change) {
        // The change is stored in the arguments, so updateDialogUI and a recreated dialog both
        // read the same value.
        getArguments().putString(ARG_CHANGE, formatChange(change));
        updateDialogUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Dialog closed");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Dialog resumed");
        // Polling restarts on every resume while the flag is set, which balances the unsubscribe
        // in onPause.
        if (isCheckingDrawer()) {
            checkDrawerStatus();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Dialog paused");
        // Stops polling while paused, so the dialog is not dismissed from the background.
        if (checkDrawerStatusTask != null) {
            checkDrawerStatusTask.unsubscribe();
        }
        super.onPause();
    }

    /**
     * Clears the dismiss message of a retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onClickOk() {
        // The arguments stay readable after dismiss, so notifying afterwards still finds the
        // listener tag.
        dismiss();
        notifyListener();
    }


    private void notifyListener() {
        // Dialogs opened through show have no listener tag and notify nobody.
        if (getArguments() != null && getArguments().containsKey(ARG_LISTENER_TAG)) {
            OpenedCashDrawerDialogListener listener = (OpenedCashDrawerDialogListener) MainActivity.getInstance()
                    .getSupportFragmentManager().findFragmentByTag(getArguments().getString(ARG_LISTENER_TAG));
            if (listener != null) {
                listener.onCashDrawerClosed(getArguments().getInt(ARG_REQUEST_CODE));
            }
        }
    }

    private void checkDrawerStatus() {
        Log.d(TAG, "Checking drawer status");
        // Cancels any earlier poller, so repeated calls from onResume and setCheckDrawerStatus
        // never run two at once.
        if (checkDrawerStatusTask != null) {
            checkDrawerStatusTask.unsubscribe();
        }
        // The first query is made after 500 ms and one more every 500 ms after that; flatMap
        // merges their results, which are delivered on the main thread.
        checkDrawerStatusTask = Observable.interval(500, 500, TimeUnit.MILLISECONDS)
                .flatMap(aLong -> PrintService.isCashDrawerClosed(MainActivity.getInstance().getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error ends the stream, so the dialog closes and notifies the
                        // listener just as it would if the drawer had closed.
                        Toast.makeText(MainActivity.getInstance().getApplicationContext(), R.string.cash_drawer_status_error, Toast.LENGTH_SHORT).show();
                        Log.e("CashDrawer", e.getMessage(), e);
                        dismiss();
                        notifyListener();
                    }

                    @Override
                    public void onNext(Boolean closed) {
                        // A false result changes nothing, and polling continues with the next
                        // tick.
                        if (closed) {
                            dismiss();
                            notifyListener();
                        }
                    }
                });
    }

    private boolean isShowingChange() {
        // With no arguments the dialog shows no change.
        if (getArguments() != null) {
            return getArguments().containsKey(ARG_CHANGE);
        }
        return false;
    }

    private boolean isCheckingDrawer() {
        // A missing flag reads as false, so only dialogs opened through show poll.
        if (getArguments() != null) {
            return getArguments().getBoolean(ARG_CHECK_DRAWER_STATE);
        }
        return false;
    }

    private void setCheckDrawerStatus() {
        // Needs arguments and injected views. Polling starts at once here instead of waiting for
        // onResume.
        getArguments().putBoolean(ARG_CHECK_DRAWER_STATE, true);
        updateDialogUI();
        checkDrawerStatus();
    }
}
