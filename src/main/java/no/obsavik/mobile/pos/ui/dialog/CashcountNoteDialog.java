/*
 * Shows a non-cancelable dialog for editing a text note, prefilled with a given value. Once the
 * text is not blank, it goes to a CashcountNoteDialogListener. show reuses an instance already
 * added under a fixed tag or adds a new one. onCreateDialog inflates and injects the layout and
 * attaches listeners, and onStart sizes the window and focuses the field. Leaving the field or
 * pressing Save runs validateInput, which writes a required_value error into noteLayout for blank
 * text. submitForm then reports the text and dismisses.
 */
package no.obsavik.mobile.pos.ui.dialog;

import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_NUMPAD_ENTER;
import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountResultFragment;

import org.apache.commons.lang3.StringUtils;

public class CashcountNoteDialog extends DialogFragment {

    CashcountNoteDialogListener listener;
    private CashcountDialog owner;
    private CashcountResultFragment parent;
    /**
     * Initial note text. It is trimmed when shown, and null becomes an empty field.
     */
    private String value;


    @InjectView(R.id.form_holder) LinearLayout formHolder;
    @InjectView(R.id.note_label) TextInputLayout noteLayout;
    @InjectView(R.id.note_value) TextInputEditText etNote;

    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;


    /**
     * Leaves every field null, so Save then only validates and dismisses without reporting
     * anything.
     */
    public CashcountNoteDialog() {
    }

    public CashcountNoteDialog(CashcountDialog owner, CashcountResultFragment parent, String value, CashcountNoteDialogListener listener) {
        this.owner = owner;
        this.parent = parent;
        this.value = value;
        this.listener = listener;
    }

    /**
     * An already-added fragment with the tag is returned as is, ignoring the new value and
     * listener. Otherwise a new dialog is added and committed. Exceptions are printed, and null is
     * returned if the lookup or the cast failed.
     */
    public static CashcountNoteDialog show(FragmentManager manager, CashcountDialog owner,
                                           CashcountResultFragment parent, String value,
                                           CashcountNoteDialogListener listener) {

        CashcountNoteDialog newsDialog = null;
        try {
            Fragment prev = manager.findFragmentByTag("CashcountNoteDialog");
            if (prev != null && prev.isAdded()) {
                newsDialog = (CashcountNoteDialog) prev;
            } else {
                FragmentTransaction ft = manager.beginTransaction();
                newsDialog = new CashcountNoteDialog(owner, parent, value, listener);
                ft.add(newsDialog, "CashcountNoteDialog");

                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsDialog;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflateView = inflater.inflate(R.layout.cashcount_note_dialog, null);
        ButterKnife.inject(this, inflateView);

        noteLayout.setError("");
        // StringUtils.trimToEmpty turns null into an empty field and strips surrounding
        // whitespace. For example, "  cash short  " shows as "cash short".
        etNote.setText(StringUtils.trimToEmpty(value));

        etNote.setOnFocusChangeListener((iv, focus) -> {
            if (!focus) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {
                etNote.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });

        etNote.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == IME_ACTION_DONE || keyCode == KEYCODE_ENTER || keyCode == KEYCODE_NUMPAD_ENTER) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
                return true;
            } else {
                return false;
            }
        });

        // Done or Enter just hides the keyboard and consumes the event; saving still needs the
        // Save button.
        etNote.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KEYCODE_ENTER)) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
                return true;
            }
            return false;
        });


        btnClose.setOnClickListener(v -> dismiss());
        btnSave.setOnClickListener(v -> submitForm());

        alertDialog.setView(inflateView);
        AlertDialog dialog = alertDialog.create();

        // Back presses and outside touches are disabled on both the dialog and the fragment,
        // leaving Close and Save as the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Non-normal layouts get 60 percent of the screen width, compared with 40 percent
                // in the cash dialog. For example, 1920 px gives 1152 px.
                int width = (int) (metrics.widthPixels * 0.6);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Requesting focus fires the focus listener, which selects the prefilled text and shows
        // the keyboard.
        etNote.requestFocus();
        etNote.selectAll();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean validateInput() {

        try {

            noteLayout.setError("");
            String noteValue = etNote.getText().toString();
            // StringUtils.isBlank treats empty and whitespace-only text as missing. So "   " fails
            // with required_value, while any visible character passes.
            if (StringUtils.isBlank(noteValue)) {
                noteLayout.setError(MainActivity.getInstance().getString(R.string.required_value));
                return false;
            }

            return true;

        } catch (Exception e) {
            noteLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
    }

    private void submitForm() {
        // If formHolder takes focus, the field's focus-lost handling validates and hides the
        // keyboard before the 50 ms pause. An interrupt during the pause becomes a
        // RuntimeException.
        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (!validateInput()) {
            return;
        }

        if (listener != null) {
            // The text is reported untrimmed, so any spaces the user typed around it are kept.
            listener.onComplete(etNote.getText().toString());
        }

        dismiss();
    }

    // Interfaces callback
    public interface CashcountNoteDialogListener {
        /**
         * Receives the note text after it has passed the blank check. It is called from the Save
         * click handler.
         */
        void onComplete(String value);
    }
}
