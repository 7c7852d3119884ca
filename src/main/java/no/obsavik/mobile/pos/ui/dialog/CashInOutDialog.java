/*
 * Shows a dialog where the signed-in user enters a cash amount, picks in or out, and saves it.
 * onCreateDialog inflates the layout and binds its views. It then wires the toggles, the amount
 * field and the buttons, and preselects a direction from the time of day. On save, submitForm
 * validates the amount, negates it for cash out, stores it with DbAPI.saveCashLog and sends a cash
 * in/out report to the printer. It then releases the AccountManager lock and dismisses the dialog.
 * Close also releases the lock. validateInput is shared by the focus listener and submitForm and
 * reports problems through the field's error text.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class CashInOutDialog extends DialogFragment {

    Toolbar toolbar;
    LinearLayout formHolder;
    ToggleButton btnIn;
    ToggleButton btnOut;
    TextInputLayout decimalLayout;
    TextInputEditText etDecimal;
    Button btnClose;
    Button btnSave;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.cash_in_out_dialog, null);
        // Must come before the listener and toggle calls below, since those fields are null until
        // injection fills them.
        ButterKnife.inject(this, dialogView);

        btnIn.setOnClickListener(v -> switchToCashIn());
        btnOut.setOnClickListener(v -> switchToCashOut());

        // After 15:00 the dialog defaults to cash out
        Calendar now = Calendar.getInstance();
        // Cutoff is today at 15:00:00.000 in the device time zone. Because after is strict,
        // exactly 15:00:00.000 still opens as cash in, while 15:00:00.001 opens as cash out.
        Calendar cutoff = Calendar.getInstance();
        cutoff.set(Calendar.HOUR_OF_DAY, 15);
        cutoff.set(Calendar.MINUTE, 0);
        cutoff.set(Calendar.SECOND, 0);
        cutoff.set(Calendar.MILLISECOND, 0);

        if (now.after(cutoff))
            switchToCashOut();
        else
            switchToCashIn();

        etDecimal.setGravity(Gravity.END);
        // Leaving the field validates it and hides the keyboard. Entering it selects all text, so
        // typing replaces the old amount.
        etDecimal.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {
                etDecimal.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });
        etDecimal.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Reacts only on key release, so one press submits at most once. Returning true
                // consumes that release.
                if ((keyCode == 160) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitForm();
                    return true;
                }
            }
            return false;
        });

        btnClose.setOnClickListener(v -> {
            // Releases the lock just as a successful save does. Back and outside touches are
            // disabled below, so these buttons are the dialog's own ways out.
            AccountManager.INSTANCE.releaseLock();
            dismiss();
        });
        btnSave.setOnClickListener(v -> submitForm());

        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // Cancel is disabled on both the dialog and the fragment, because DialogFragment applies
        // its own cancelable flag to the dialog it shows.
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
                // On non-normal screen layouts the dialog is narrowed to 40% of the screen width;
                // for example, 1280 px gives 512 px. Any failure is only printed, and the default
                // size is kept.
                int width = (int)(getResources().getDisplayMetrics().widthPixels*0.40);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Taking focus runs the focus listener, which selects the text and shows the keyboard.
        etDecimal.requestFocus();
        etDecimal.selectAll();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void switchToCashIn() {
        btnIn.setChecked(true);
        btnOut.setChecked(false);
        decimalLayout.setHint("Cash In");
    }

    private void switchToCashOut() {
        btnIn.setChecked(false);
        btnOut.setChecked(true);
        decimalLayout.setHint("Cash Out");
    }

    private boolean validateInput() {
        try {
            // Clears any old message first, so a corrected value no longer shows it. A parse
            // failure from Decimal.make lands in the catch block and shows invalid_input.
            decimalLayout.setError("");
            Decimal decimal = Decimal.make(etDecimal.getText().toString());
            if (decimal.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }
            if (!Utilities.validateDecimal(decimal)) {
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
        // Moving focus away from the amount field fires its focus listener, which validates the
        // amount and hides the keyboard before the check below.
        formHolder.requestFocus();
        try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        if (validateInput()) {
            // The amount is typed as a positive number. Cash out is stored negated; for example,
            // 250 becomes -250.
            Decimal decimal = Decimal.make(etDecimal.getText().toString());
            if (btnOut.isChecked())
                decimal = decimal.multiply(Decimal.NEGATIVE_ONE);
            final AccountManager accountManager = AccountManager.INSTANCE;
            DbAPI.saveCashLog(accountManager.getAccount().getUserId(),  decimal);
            JsonObject content = new JsonObject();
            // The timestamp runs from year to milliseconds with no separators.
            content.addProperty("date", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            content.addProperty("name", accountManager.getAccount().getName());
            content.addProperty("amount", decimal.toString());
            PrintService.sendReportToPrinter(MainActivity.getInstance(), 22, MainActivity.getInstance().getString(R.string.cash_in_out).toUpperCase(), Json.toJson(content), AppConfig.getState().getShop(), accountManager.getAccount().getUserId());
            // Reached only if saving and printing did not throw, so a failure leaves the lock held
            // and the dialog open.
            accountManager.releaseLock();
            dismiss();
        }
    }
}
