/*
 * Collects a counted cash amount and optional tips, then runs a two-step cash count against the
 * server. Save validates the inputs, swaps the button for a progress bar, and init loads the
 * current Turnover for this POS id off the main thread. When one arrives, doCashCount fills in
 * salesperson, POS id, cash and tips, ensures a CASH payment entry, and posts the turnover with
 * confirmTurnover. A non-blank response is printed as a cash count report, and the dialog closes
 * on success, on a null turnover or on any error.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Turnover;
import no.obsavik.mobile.pos.data.TurnoverPaymentType;
import no.obsavik.mobile.pos.data.TurnoverType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TurnoverDialog extends DialogFragment {

    TextInputLayout cashLayout;

    TextInputEditText cashInput;

    LinearLayout tipsHolder;

    TextInputLayout tipsLyout;

    TextInputEditText tipsInput;

    Button saveButton;

    ProgressBar progressBar;

    /**
     * Written by init on the IO thread and read by doCashCount, which only runs from init's onNext
     * after a non-null turnover arrived.
     */
    Turnover turnover;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the builder attaches the view through setView.
        View root = getActivity().getLayoutInflater().inflate(R.layout.turnover_dialog, null);

        ButterKnife.inject(this, root);

        saveButton.setOnClickListener(view -> {
            // Nothing is sent unless isValid passes; hiding the button keeps it from being pressed
            // again while the requests run.
            if (isValid()) {
                saveButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                init();
            }
        });

        builder.setView(root);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On larger screens the dialog takes half of the screen width
        if (!Utilities.isScreenLayoutNormal()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float s = 0.5f;
            // For example, a 1080 pixel wide screen gives a dialog 540 pixels wide.
            int width = (int) (metrics.widthPixels * s);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        // The tips row is only made visible when the RESTAURANT parameter is true; doCashCount
        // reads the tips input either way.
        if (DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
            tipsHolder.setVisibility(View.VISIBLE);
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void init() {
        Observable.<Turnover>create(subscriber -> {
            try {
                String posId = DbAPI.Parameters.getString("POS_ID", "");

                // The call runs synchronously, which is why the Observable subscribes on
                // Schedulers.io(); a null body is passed on and handled in onNext.
                turnover = Server.getInstance().getCashCountService().loadTurnover(posId).execute().body();
                subscriber.onNext(turnover);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Turnover>() {

            @Override
            public void onError(Throwable e) {
                L.e(e);
                progressBar.setVisibility(View.GONE);
                dismiss();
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(Turnover t) {

                // A null turnover closes the dialog without a message and skips the cash count.
                if (t == null) {
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                }
                else {
                    doCashCount();
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void doCashCount() {
        Observable.<String>create(subscriber -> {
            try {
                String posId = DbAPI.Parameters.getString("POS_ID", "");

                turnover.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                turnover.setPosId(posId);

                // Blank inputs count as zero, so only one field need be filled.
                Decimal cashAmount = Decimal.ZERO;
                Decimal tipsAmount = Decimal.ZERO;
                if (StringUtils.isNotBlank(cashInput.getText().toString())) {
                    cashAmount = Decimal.make(cashInput.getText().toString());
                }
                if (StringUtils.isNotBlank(tipsInput.getText().toString())) {
                    tipsAmount = Decimal.make(tipsInput.getText().toString());
                }

                turnover.setCashReal(cashAmount.toDouble());
                // Entered tips are added to the server's tips rather than replacing them; for
                // example 50.0 already recorded plus 20 entered gives 70.0.
                turnover.setTipsAmount(Decimal.make(turnover.getTipsAmount() + tipsAmount.toDouble()).toDouble());

                List<TurnoverType> paymentTypes = turnover.getPayments();
                // A new list made here is attached to the turnover, so a cash entry added to it is
                // sent.
                if (paymentTypes == null) {
                    paymentTypes = new ArrayList<>();
                    turnover.setPayments(paymentTypes);
                }

                boolean cashExists = false;
                // Every CASH entry found gets the counted cash and entered tips, not just the
                // first.
                for (TurnoverType paymentType : paymentTypes) {
                    if (paymentType.getType() == TurnoverPaymentType.CASH) {
                        paymentType.setCounted(turnover.getCashReal());
                        paymentType.setTips(tipsAmount.toDouble());
                        cashExists = true;
                    }
                }

                // Only when no CASH entry exists is one built, with calculated taken from the
                // server's cash sales and counted from the entered cash.
                if (cashExists == false) {
                    TurnoverType cashType = new TurnoverType();
                    cashType.setType(TurnoverPaymentType.CASH);
                    cashType.setCustomType(0);
                    cashType.setCardId(0);
                    cashType.setCurrency(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK"));
                    cashType.setCalculated(turnover.getCashSales());
                    cashType.setCounted(turnover.getCashReal());
                    cashType.setTips(tipsAmount.toDouble());

                    paymentTypes.add(cashType);
                }

                JsonObject jsonObject = Server.getInstance().getCashCountService().confirmTurnover(turnover).execute().body();
                // The receipt is the response JSON as text, or null when the body is empty, which
                // onNext treats as nothing to print.
                String receipt = jsonObject != null ? jsonObject.toString() : null;
                subscriber.onNext(receipt);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onError(Throwable e) {
                L.e(e);
                progressBar.setVisibility(View.GONE);
                dismiss();
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String receipt) {
                if (StringUtils.isNotBlank(receipt)) {
                    PrintService.sendReportToPrinter(MainActivity.getInstance(), 5,
                            MainActivity.getInstance().getString(R.string.z_report_cashcount).toUpperCase(), receipt, AppConfig.getState().getShop(),
                            AccountManager.INSTANCE.getAccount().getUserId());
                }

                // Reached after printing or when the receipt is blank, so the dialog closes in
                // both cases.
                progressBar.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Both fields are checked even when the first fails, so both can show an error at once. Errors
     * are cleared first so old messages vanish. A blank field passes; a value must lie in [0,
     * 1,000,000): 999999.99 passes, while -1 and 1000000 fail.
     */
    private boolean isValid() {
        String cash = cashInput.getText().toString();
        String tips = tipsInput.getText().toString();
        boolean valid = true;
        cashLayout.setError("");
        if (StringUtils.isNotBlank(cash)) {
            Decimal amount = Decimal.make(cash);
            if (amount.isNegative() || amount.isGreaterOrEqual(Decimal.make(1E06))) {
                cashLayout.setError("Invalid value");
                valid = false;
            }
        }

        tipsLyout.setError("");
        if (StringUtils.isNotBlank(tips)) {
            Decimal amount = Decimal.make(tips);
            if (amount.isNegative() || amount.isGreaterOrEqual(Decimal.make(1E06))) {
                tipsLyout.setError("Invalid value");
                valid = false;
            }
        }

        return valid;
    }
}
