/*
 * Modal dialog that asks for a cash control id and stores it as the CONTROL_ID parameter. It
 * prefills the field from the server's last cash control receipt id for the saved POS. show takes
 * the AccountManager lock, and the normal path releases it only in submitForm after a valid value
 * is saved, so the dialog cannot be cancelled. Input is validated when the field loses focus, and
 * again on Enter or the save button.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashControlInitDialog extends DialogFragment {

    /**
     * These fields are filled by CashControlInitDialog$$ViewInjector when onCreateDialog calls
     * ButterKnife.inject, and cleared by its reset.
     */
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.form_holder) LinearLayout formHolder;

    @InjectView(R.id.field_label) TextInputLayout decimalLayout;
    @InjectView(R.id.field_value) TextInputEditText etValue;
    @InjectView(R.id.button_save) Button btnSave;


    /**
     * Takes the account lock before anything else; it is released when a valid value is saved,
     * or here if the transaction throws. If the dialog is already added, that instance is
     * returned, and null is returned if the transaction throws.
     */
    public static CashControlInitDialog show(FragmentManager fm) {
        AccountManager.INSTANCE.lock();
        CashControlInitDialog dlg = null;
        try {
            Fragment frag = fm.findFragmentByTag("CashControlInitDialog");
            if (frag != null && frag.isAdded())
                return (CashControlInitDialog)frag;

            FragmentTransaction trans = fm.beginTransaction();
            dlg = new CashControlInitDialog();
            trans.add(dlg, "CashControlInitDialog");
            trans.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            AccountManager.INSTANCE.releaseLock();
        }
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.cashcontrol_init_dialog, null);

        ButterKnife.inject(this, rootView);
        builder.setView(rootView);

        Dialog dlg = builder.create();
        // Both the Dialog and the DialogFragment are made non-cancelable because the lock taken in
        // show is released only through submitForm.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        setCancelable(false);

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // On non-normal screen layouts the dialog is 40% of the display width, truncated
                // to an int; for example, 1280 px gives 512 px.
                int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Focuses the field and selects its text so the prefilled value can be typed over.
        etValue.requestFocus();
        etValue.selectAll();
        etValue.setGravity(Gravity.END);
        // Leaving the field validates it and hides the keyboard; returning to it reselects the
        // text and shows the keyboard.
        etValue.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {
                etValue.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });
        etValue.setOnKeyListener((view, keyCode, event) -> {
            // Reacting only to ACTION_UP keeps one Enter press from submitting twice, once for key
            // down and once for key up.
            if ((event.getAction() == KeyEvent.ACTION_UP)
                    && (keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                submitForm();
                return true;
            }
            return false;
        });

        btnSave.setOnClickListener((v) -> submitForm());

        try {
            // Any exception while building or enqueueing the call, including one from getSavedPos,
            // is caught below and shown as a generic error.
            Server.getInstance().getSyncService().getLastCashControlReceiptId(AccountManager.INSTANCE.getSavedPos().getId()).enqueue(new Callback<Long>() {
                @Override
                public void onResponse(Call<Long> call, Response<Long> response) {
                    // A null body prefills 0.
                    if (response.body() != null)
                        etValue.setText(String.valueOf(response.body()));
                    else
                        etValue.setText(String.valueOf(0));
                }

                @Override
                public void onFailure(Call<Long> call, Throwable t) {
                    // On failure the field keeps whatever text it already had.
                    Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            L.e(ex);
            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean validateInput() {
        try {
            // Clears the old error first, so a corrected value removes the message.
            decimalLayout.setError("");
            // Zero passes and only negative values are rejected; any exception from parsing the
            // text is reported as invalid input.
            Decimal value = Decimal.make(etValue.getText().toString());
            if (value.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }
            return true;
        } catch (Exception ex) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
    }

    private void submitForm() {
        // Moving focus off the field fires its focus listener, which validates and hides the
        // keyboard, before the calling thread pauses 50 ms.
        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // An invalid value leaves the dialog open and the lock held, with the error shown on the
        // field.
        if (!validateInput()) {
            return;
        }

        // Stores the value as the string of its toInteger result; for example, input 12 is saved
        // as "12".
        DbAPI.saveParameterValue("CONTROL_ID", String.valueOf(Decimal.make(etValue.getText().toString()).toInteger()));

        // Releases the lock taken in show before dismissing, and is the only release once the
        // dialog has been added.
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }
}
