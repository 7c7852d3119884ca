/*
 * Shows a non-cancelable dialog where one cash amount is typed. Once the amount parses as a
 * Decimal that is not negative and that Utilities.validateDecimal accepts, it goes to a
 * CashcountCashDialog listener. show reuses an instance already added under a fixed tag or adds a
 * new one. onCreateDialog inflates and injects the layout and attaches listeners, and onStart
 * sizes the window and focuses the amount field. Leaving the field or pressing Save runs
 * validateInput, which writes any error into decimalLayout. The banknote button swaps this dialog
 * for CashcountCashDialog.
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
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountCashFragment;

public class CashcountCashSimpleDialog extends DialogFragment {

    /**
     * Receives the amount in submitForm. If it is null, Save still validates and dismisses but
     * reports nothing.
     */
    CashcountCashDialog.CashcountCashDialogListener listener;
    /**
     * owner and parent are read here only to pass them on to CashcountCashDialog from the banknote
     * button.
     */
    private CashcountDialog owner;
    private CashcountCashFragment parent;


    @InjectView(R.id.form_holder) LinearLayout formHolder;
    @InjectView(R.id.decimal_label) TextInputLayout decimalLayout;
    @InjectView(R.id.decimal_value) TextInputEditText etDecimal;
    @InjectView(R.id.btn_mode_banknote) Button btnBanknoteMode;

    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;


    public CashcountCashSimpleDialog(CashcountDialog owner, CashcountCashFragment parent, CashcountCashDialog.CashcountCashDialogListener listener) {
        this.owner = owner;
        this.parent = parent;
        this.listener = listener;
    }

    /**
     * If a fragment tagged CashcountCashSimpleDialog is already added, that instance is returned
     * and the given owner, parent and listener are ignored. Otherwise a new dialog is added and
     * committed. Any exception is printed and null is returned if the lookup or the cast failed.
     */
    public static CashcountCashSimpleDialog show(FragmentManager manager, CashcountDialog owner, CashcountCashFragment parent, CashcountCashDialog.CashcountCashDialogListener listener) {

        CashcountCashSimpleDialog simpleDialog = null;
        try {
            Fragment prev = manager.findFragmentByTag("CashcountCashSimpleDialog");
            if (prev != null && prev.isAdded()) {
                simpleDialog = (CashcountCashSimpleDialog) prev;
            } else {
                FragmentTransaction ft = manager.beginTransaction();
                simpleDialog = new CashcountCashSimpleDialog(owner, parent, listener);
                ft.add(simpleDialog, "CashcountCashSimpleDialog");

                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleDialog;

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflateView = inflater.inflate(R.layout.cashcount_cash_simple_dialog, null);
        ButterKnife.inject(this, inflateView);

        decimalLayout.setError("");
        etDecimal.setText("");
        etDecimal.setGravity(Gravity.END);

        // Losing focus validates and hides the keyboard, so an error shows as soon as the user
        // leaves the field. Gaining focus selects the text, so typing replaces it.
        etDecimal.setOnFocusChangeListener((iv, focus) -> {
            if (!focus) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {
                etDecimal.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });

        etDecimal.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == IME_ACTION_DONE || keyCode == KEYCODE_ENTER || keyCode == KEYCODE_NUMPAD_ENTER) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
                return true;
            } else {
                return false;
            }
        });

        // Done or Enter only hides the keyboard and consumes the action; it does not submit, so
        // Save is still needed.
        etDecimal.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KEYCODE_ENTER)) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
                return true;
            }
            return false;
        });


        btnClose.setOnClickListener(v -> dismiss());
        btnSave.setOnClickListener(v -> submitForm());

        // This button to open form itemdialog to enter banknotes manual
        btnBanknoteMode.setOnClickListener(v -> {
            // Dismissing first leaves only the banknote dialog on screen. It is shown through
            // MainActivity's fragment manager and is given the same owner, parent and listener.
            dismiss();
            CashcountCashDialog.show(MainActivity.getInstance().getSupportFragmentManager(), owner, parent, listener);
        });

        alertDialog.setView(inflateView);
        AlertDialog dialog = alertDialog.create();

        // Both the dialog and the fragment are non-cancelable, so back presses and outside touches
        // do nothing and only the buttons close it.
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
                // On non-normal screen layouts the window takes 40 percent of the screen width,
                // and its height wraps the content. For example, 1920 px gives (int)(1920 * 0.4) =
                // 768 px.
                int width = (int) (metrics.widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Requesting focus fires the focus listener, which selects the text and shows the
        // keyboard.
        etDecimal.requestFocus();
        etDecimal.selectAll();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean validateInput() {

        try {
            // The previous error is cleared first so a value that is now valid leaves no stale
            // message. The checks run in order. Any parse exception gives invalid_input, a
            // negative value gives negative_value, and a value Utilities.validateDecimal rejects
            // gives value_greater_than_max.
            decimalLayout.setError("");
            Decimal value = Decimal.make(etDecimal.getText().toString());
            if (value.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            } else if (!Utilities.validateDecimal(value)) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }
            return true;
        } catch (Exception e) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
    }

    private void submitForm() {
        // If formHolder takes focus, the field's focus-lost handling validates and hides the
        // keyboard. The thread then blocks for 50 ms, and an interrupt during the pause becomes a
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


        // Parsed a second time from the same text that validateInput just accepted.
        Decimal addedCash = Decimal.make(etDecimal.getText().toString());

        if (listener != null) {
            listener.onComplete(addedCash);
        }

        dismiss();
    }
}
