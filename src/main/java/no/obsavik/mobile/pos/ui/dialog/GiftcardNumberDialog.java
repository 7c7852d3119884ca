/*
 * Shows a non-cancelable dialog that asks for a gift card number and passes it to the main
 * activity's numpad pay fragment. show takes the account lock and adds the fragment under a fixed
 * tag. onCreateDialog inflates the layout, binds the fields through the view injector, and wires
 * the focus, Enter-key and button handlers. onStart sizes the window on non-normal screens and
 * focuses the input. The Enter key and the submit button both lead to submitForm. Cancel resets
 * the pay fragment's payment methods and dismisses.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;

public class GiftcardNumberDialog extends DialogFragment {

    /**
     * Takes the account lock on every call, even when it returns an instance that is already
     * added. On an exception it prints the stack trace and returns whatever dialog reference was
     * set by then, which is null if the failure came before construction.
     */
    public static GiftcardNumberDialog show(FragmentManager fragmentManager) {
        AccountManager.INSTANCE.lock();
        GiftcardNumberDialog dialog  = null;

        try {
            Fragment prev = fragmentManager.findFragmentByTag("GiftcardNumberDialog");

            // A fragment found under the tag but not added is ignored, and a new one is added
            // under the same tag.
            if (prev != null && prev.isAdded()) {
                return (GiftcardNumberDialog) prev;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            dialog = new GiftcardNumberDialog();
            transaction.add(dialog, "GiftcardNumberDialog");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Assigned by the view injector in onCreateDialog and cleared by its reset.
     */
    Toolbar toolbar;
    LinearLayout formHolder;
    TextInputLayout fieldlLayout;
    TextInputEditText etValue;
    Button btnClose;
    Button btnSubmit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.giftcard_number_dialog, null);

        ButterKnife.inject(this, rootView);

        fieldlLayout.setError("");

        // Gaining focus selects all the text, so typing replaces the old number, and shows the
        // keyboard. Losing focus, as submitForm causes by focusing formHolder, hides the keyboard.
        etValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            }
            else {
                etValue.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });

        // Only key-up is handled, so one Enter press submits once rather than on both down and up.
        // Every other key returns false so normal typing still reaches the field.
        etValue.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                switch (i) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        submitForm();
                        return true;
                }
            }

            return false;
        });

        btnClose.setOnClickListener(v -> {
            if (MainActivity.getInstance().getNumpadPayFragment() != null && MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
                MainActivity.getInstance().getNumpadPayFragment().resetPaymentMethods();
            }
            dismiss();
        });

        btnSubmit.setOnClickListener(v -> submitForm());

        b.setView(rootView);

        Dialog dialog = b.create();
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do nothing. Only cancel or a successful submit closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On non-normal screen layouts the window is 40% of the screen width; a 1280 px wide
        // screen gives 512 px. Any failure here is printed, and focusing still runs.
        if (!Utilities.isScreenLayoutNormal()) {

            try {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = (int) (displayMetrics.widthPixels * 0.4);

                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        etValue.requestFocus();
        etValue.selectAll();

        // Wrap window callback to track user interaction
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void submitForm() {
        // Move focus away from the input field before reading its value
        formHolder.requestFocus();

        try {
            // Blocks the calling thread for 50 ms after the focus change; an interrupt is rethrown
            // unchecked.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        String value = etValue.getText().toString();

        // A blank value, or a missing or detached pay fragment, leaves the dialog open with
        // nothing done.
        if (StringUtils.isNotBlank(value) && MainActivity.getInstance().getNumpadPayFragment() != null && MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
            MainActivity.getInstance().getNumpadPayFragment().addGiftcardPayment(value);
            dismiss();
        }
    }
}
