/*
 * Collects a cash in or cash out amount, sends it to the server as a voucher and prints a receipt.
 * show takes the account lock and adds the dialog under a fixed tag, or returns one that is
 * already added. The toggles, the amount field and the save button lead to submitForm. It
 * validates the amount, gives it a sign from the chosen direction and passes a CashVoucher to
 * addCashVoucher. That call sends the voucher on an IO thread, then on the main thread either
 * prints and dismisses, or shows a toast and dismisses. The cancel, success and error paths each
 * release the lock before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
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
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.CashVoucher;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashVoucherDialog extends DialogFragment {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.form_holder)
    LinearLayout formHolder;

    @InjectView(R.id.toggle_in)
    ToggleButton btnIn;

    @InjectView(R.id.toggle_out)
    ToggleButton btnOut;

    @InjectView(R.id.decimal_label)
    TextInputLayout decimalLayout;

    @InjectView(R.id.decimal_value)
    TextInputEditText etDecimal;

    @InjectView(R.id.button_cancel)
    Button btnClose;

    @InjectView(R.id.button_save)
    Button btnSave;

    /**
     * Set once a valid voucher is handed to addCashVoucher and never cleared, so repeated Enter or
     * Save presses do not send a second voucher.
     */
    private boolean submitting = false;

    /**
     * Takes the account lock first. If a fragment with this tag is already added, that instance is
     * returned; if the transaction throws, null is returned.
     */
    public static CashVoucherDialog show(FragmentManager fm) {
        AccountManager.INSTANCE.lock();
        CashVoucherDialog dialog = null;
        try {
            Fragment prev = fm.findFragmentByTag("CashVoucherDialog");
            if (prev != null && prev.isAdded()) {
                return (CashVoucherDialog) prev;
            }
            FragmentTransaction trans = fm.beginTransaction();
            dialog = new CashVoucherDialog();
            trans.add(dialog, "CashVoucherDialog");
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cash_in_out_dialog, null);
        ButterKnife.inject(this, view);

        // cash in/out toggle group
        btnIn.setOnClickListener(v -> switchToCashIn());
        btnOut.setOnClickListener(v -> switchToCashOut());

        // Picks the starting direction by time of day. After 15:00:00.000 today it starts on Cash
        // Out, otherwise on Cash In: 14:59 picks Cash In, 15:01 picks Cash Out, and exactly
        // 15:00:00.000 is not after the cutoff, so it picks Cash In.
        Calendar currentTime = Calendar.getInstance();
        Calendar cutoffTime = Calendar.getInstance();
        cutoffTime.set(Calendar.HOUR_OF_DAY, 15);
        cutoffTime.set(Calendar.MINUTE, 0);
        cutoffTime.set(Calendar.SECOND, 0);
        cutoffTime.set(Calendar.MILLISECOND, 0);
        if (currentTime.after(cutoffTime)) switchToCashOut();
        else switchToCashIn();

        // amount input
        etDecimal.setGravity(Gravity.END);
        // Leaving the field validates it and shows any error. Entering it selects all the text, so
        // typing replaces it.
        etDecimal.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {//Lost focus
                validateInput();
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            } else {//Got focus
                etDecimal.selectAll();
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            }
        });
        etDecimal.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of Enter or numpad Enter submits, so one press submits once;
            // returning true consumes the event.
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                submitForm();
                return true;
            }
            return false;
        });

        // footer buttons
        btnClose.setOnClickListener(v -> {
            // Releases the lock taken in show before closing.
            AccountManager.INSTANCE.releaseLock();
            dismiss();
        });
        btnSave.setOnClickListener(v -> submitForm());

        builder.setView(view);

        Dialog dialog = builder.create();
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
                double kof = 0.4;
                int height = (int) (getResources().getDisplayMetrics().widthPixels * kof);
                getDialog().getWindow().setLayout(height, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Focuses the amount and selects its text, so the first keystroke replaces it.
        etDecimal.requestFocus();
        etDecimal.selectAll();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * The two toggles act as one group: each switch checks one, unchecks the other and sets the
     * hint to name the direction.
     */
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

    /**
     * Clears the last error, then rejects negative values, values that Utilities.validateDecimal
     * refuses, and any text that makes Decimal.make throw. The message shown tells which check
     * failed, and true is returned only when all of them pass.
     */
    private boolean validateInput() {
        try {
            decimalLayout.setError("");
            // value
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
        } catch (Exception ex) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
    }

    /**
     * Submit form
     */
    private void submitForm() {
        // Ignored once a voucher has been handed off.
        if (submitting) return;

        // Moving focus to the form holder takes it off the amount field, whose focus listener then
        // validates and hides the keyboard.
        formHolder.requestFocus();

        try {
            // Pauses the calling thread for 50 ms; an interrupt is rethrown as a RuntimeException.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Validated again here because the focus listener's result is not passed back to this
        // method.
        if (!validateInput()) return;

        // The field holds a value that is not negative; Cash Out stores its negation, so 250
        // entered with Cash Out checked becomes -250.
        Decimal value = Decimal.make(etDecimal.getText().toString());
        if (btnOut.isChecked()) {
            value = value.multiply(Decimal.NEGATIVE_ONE);
        }

        CashVoucher voucher = new CashVoucher();
        // POS_ID is read with an empty-string default; SHOP_ID is read without one.
        voucher.setShopId(DbAPI.Parameters.getString("SHOP_ID"));
        voucher.setPosId(DbAPI.Parameters.getString("POS_ID", ""));
        voucher.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
        voucher.setDate(new Date());
        // The signed amount is sent as a double.
        voucher.setAmount(value.toDouble());

        submitting = true;
        addCashVoucher(voucher);
    }

    private void addCashVoucher(CashVoucher cashVoucher) {
        // The HTTP call runs synchronously on an IO scheduler thread. A response that is not
        // successful is turned into an exception, so onError handles both failed calls and
        // rejected requests.
        Observable.create((Observable.OnSubscribe<CashVoucher>) subscriber -> {
            try {
                if (!Server.getInstance().getCashCountService().addVoucher(cashVoucher).execute().isSuccessful()) {
                    throw new IllegalStateException("Voucher was not stored");
                }
                subscriber.onNext(cashVoucher);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CashVoucher>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Logs the error, shows a generic message, releases the lock and closes the
                // dialog.
                L.e(e);
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                AccountManager.INSTANCE.releaseLock();
                dismiss();
            }

            @Override
            public void onNext(CashVoucher cashVoucher) {

                // The receipt date uses the same yyyyMMddHHmmssSSS pattern that the cash log
                // dialog parses.
                @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

                JsonObject json = new JsonObject();
                json.addProperty("date", dateFormat.format(cashVoucher.getDate()));
                json.addProperty("name", AccountManager.INSTANCE.getAccount().getName());
                json.addProperty("amount", Decimal.make(cashVoucher.getAmount()).toString());

                // Sends a JSON object holding the date, the cashier's name and the signed amount
                // to the printer. It goes with the fixed number 22, the upper-cased cash in/out
                // title, the current shop and the user id.
                PrintService.sendReportToPrinter(MainActivity.getInstance(), 22, MainActivity.getInstance().getString(R.string.cash_in_out).toUpperCase(), Json.toJson(json), AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());

                // The lock is released only after the print has been requested.
                AccountManager.INSTANCE.releaseLock();
                dismiss();
            }
        });
    }
}
