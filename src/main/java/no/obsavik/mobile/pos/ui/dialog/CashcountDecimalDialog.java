/*
 * Dialog that asks for one decimal value under a label given by the caller. The value is prefilled
 * with a default, may be capped by a maximum, and is passed to a listener once accepted. show adds
 * a single instance under a fixed tag, onCreateDialog binds the views and wires the focus, key and
 * button handlers, and onStart sizes the window and focuses the input. submitForm validates the
 * value before calling the listener and dismissing, so a value that fails validation never reaches
 * the listener.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class CashcountDecimalDialog extends DialogFragment {


    Toolbar toolbar;

    LinearLayout formHolder;

    TextInputLayout decimalLayout;

    TextInputEditText etDecimal;

    Button btnClose;

    Button btnSave;

    /**
     * Used both as the toolbar title and as the input hint.
     */
    private String label;
    /**
     * Never null when created through show, which matters because onCreateDialog calls toString on
     * it.
     */
    private Decimal defaultValue;
    /**
     * When non-null, this replaces Utilities.validateDecimal as the upper-bound check.
     */
    private Decimal maxValue;
    private CashcountDecimalDialogListener listener;

    public CashcountDecimalDialog(String label, Decimal defaultValue, Decimal maxValue, CashcountDecimalDialogListener listener)
    {
        this.label = label;
        this.defaultValue = defaultValue;
        this.listener = listener;
        this.maxValue = maxValue;
    }

    /**
     * Locks AccountManager on every call and returns an already-added instance tagged
     * "CashcountDecimalDialog" instead of adding a second one. A null default becomes
     * Decimal.ZERO. An exception is logged, and whatever instance exists by then, possibly null,
     * is returned.
     */
    public static CashcountDecimalDialog show(FragmentManager fm, String label, Decimal defaultValue, Decimal maxValue, CashcountDecimalDialogListener listener)
    {
        AccountManager.INSTANCE.lock();
        CashcountDecimalDialog inst = null;
        try {

            Fragment fragment = fm.findFragmentByTag("CashcountDecimalDialog");
            if (fragment != null && fragment.isAdded())
                return (CashcountDecimalDialog) fragment;

            if (defaultValue == null)
                defaultValue = Decimal.ZERO;

            FragmentTransaction ft = fm.beginTransaction();
            inst = new CashcountDecimalDialog(label, defaultValue, maxValue, listener);
            ft.add(inst, "CashcountDecimalDialog");
            ft.commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return  inst;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.cashcount_decimal_dialog, null);
        ButterKnife.inject(this, dialogView);

        toolbar.setTitle(this.label);
        decimalLayout.setHint(this.label);
        decimalLayout.setError("");

        etDecimal.setText(defaultValue.toString());
        etDecimal.setGravity(Gravity.END);
        // On focus loss the value is validated, which shows any error without blocking anything,
        // and the soft keyboard is hidden. On focus gain the text is selected and the keyboard is
        // shown.
        etDecimal.setOnFocusChangeListener((view, hasFocus) -> {
            if(!hasFocus) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            }else{
                etDecimal.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });

        etDecimal.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Unlike Enter in the cash dialog, Enter here submits directly.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    submitForm();
                    return true;
                }
            }

            return false;
        });

        btnClose.setOnClickListener(view -> {
            dismiss();
        });

        btnSave.setOnClickListener(view -> {
            submitForm();
        });

        dialogBuilder.setView(dialogView);

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        etDecimal.requestFocus();
        // Selecting the text lets typing replace the prefilled default.
        etDecimal.selectAll();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean validateInput() {

        try {
            decimalLayout.setError("");
            Decimal input = Decimal.make(etDecimal.getText().toString());
            if (input.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }

            // With maxValue 500, an input of 750 fails and the message shows "500" from
            // maxValue.toInteger(). An input of exactly 500 passes, since only a greater value is
            // rejected.
            if(maxValue != null) {
                if (input.isGreater(maxValue)) {
                    decimalLayout.setError(getString(R.string.value_is_greater_than_maximum_value, String.valueOf(maxValue.toInteger())));
                    return false;
                }
            }
            else {
                if(!Utilities.validateDecimal(input)){
                    decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                    return false;
                }
            }
        }
        catch (Exception ex) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }

        return true;
    }

    /**
     * Moving focus away first runs the focus-loss validation, then the method sleeps 50 ms on the
     * calling thread and validates again. The value sent to the listener is parsed anew from the
     * field's text.
     */
    private void submitForm() {

        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (!validateInput())
            return;

        Decimal decimal = Decimal.make(etDecimal.getText().toString());
        if(listener != null)
            listener.onComplete(decimal);

        this.dismiss();
    }

    /**
     * Receives the parsed value once for each successful submit; Close never calls it.
     */
    public interface CashcountDecimalDialogListener {
        void onComplete(Decimal value);
    }

}
