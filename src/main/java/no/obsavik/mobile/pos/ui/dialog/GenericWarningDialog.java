/*
 * Shows a modal warning with a confirm button and an optional cancel button, and reports the
 * choice to a listener. show refuses to open a second copy under the same tag, takes the
 * AccountManager lock and builds the dialog from a string resource. Each button calls the
 * listener, dismisses the dialog and releases that lock, so the lock taken in show is paired with
 * a release through the buttons. The dialog is not cancellable, which keeps the buttons as the
 * only way out.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class GenericWarningDialog extends DialogFragment {

    private final String text;
    private final GenericWarningListener listener;
    private boolean withCancel = true;

    /**
     * The framework needs this constructor to recreate the dialog. In that case text and listener
     * are null, so no message is shown and button presses reach no listener.
     */
    public GenericWarningDialog() {
        this(null, null);
    }

    private GenericWarningDialog(String text, GenericWarningListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public static <T extends Fragment> void show(T fragment, int textResId, GenericWarningListener listener) {
        show(fragment, textResId, true, listener);
    }

    /**
     * Without withCancel only the confirm button is offered.
     */
    public static <T extends Fragment> void show(T fragment, int textResId, boolean withCancel, GenericWarningListener listener) {
        // Returns before locking, so a duplicate request neither opens a dialog nor takes the
        // lock.
        if (fragment.getFragmentManager().findFragmentByTag("GENERIC_WARNING_DIALOG") != null) {
            return;
        }

        AccountManager.INSTANCE.lock();

        GenericWarningDialog genericWarningDialog = new GenericWarningDialog(fragment.getString(textResId), listener);
        genericWarningDialog.withCancel = withCancel;
        Bundle bundle = new Bundle();
        // Stores the calling fragment's tag in the dialog arguments.
        bundle.putString("ARG_LISTENER_TAG", fragment.getTag());
        genericWarningDialog.setArguments(bundle);
        genericWarningDialog.setCancelable(false);
        genericWarningDialog.show(fragment.getFragmentManager(), "GENERIC_WARNING_DIALOG");
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.generic_warning_dialog, null);
        TextView titleText = view.findViewById(R.id.text_title);
        Button confirmBtn = view.findViewById(R.id.button_confirm);

        titleText.setText(text);
        confirmBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }

            dismiss();
            // Only confirm returns focus to the active fragment's input field; cancel just closes
            // the dialog.
            MainActivity.getInstance().focusOnActiveFragmentInputField();
            AccountManager.INSTANCE.releaseLock();
        });
        View cancelBtn = view.findViewById(R.id.button_cancel);
        // When withCancel is false, the cancel button is hidden entirely and confirm is the single
        // exit.
        cancelBtn.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        cancelBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }

            dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart, after onCreateDialog, so getDialog() already has a window whose
        // callback can be wrapped with the activity.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    public interface GenericWarningListener {
        void onConfirm();
        void onCancel();
    }
}
