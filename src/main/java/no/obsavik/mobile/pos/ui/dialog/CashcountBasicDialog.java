/*
 * A modal dialog for a till cash count. On creation it fetches the current cashcount from the
 * server in the background and shows the expected cash as a read-only value. The user then enters
 * counted cash, optional tips and a note. Save runs through input validation, a required note when
 * counted and expected differ, and a confirmation prompt. After that, doCashCount reloads the
 * cashcount, writes the counted values into its payment and card lists, and posts it. The
 * saveProcessing flag is shared by the Save listener and the paths that return to the form, so
 * only one submission is in progress at a time. Server calls run on the io scheduler, and results
 * are handled on the main thread.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.util.CurrencyCode;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashcountBasicDialog extends DialogFragment {

    @InjectView(R.id.form_holder) LinearLayout formHolder;
    @InjectView(R.id.calculated_holder) View calculatedHolder;
    @InjectView(R.id.calculated_value) TextInputEditText etCalculated;
    @InjectView(R.id.decimal_label) TextInputLayout decimalLayout;
    @InjectView(R.id.decimal_value) TextInputEditText etDecimal;
    @InjectView(R.id.tips_holder) View tipsHolder;
    @InjectView(R.id.tips_label) TextInputLayout tipsLayout;
    @InjectView(R.id.tips_value) TextInputEditText etTips;
    @InjectView(R.id.note_holder) View noteHolder;
    @InjectView(R.id.note_label) TextInputLayout noteLayout;
    @InjectView(R.id.note_value) TextInputEditText etNote;
    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;
    /**
     * Set by the Save listener with getAndSet, so a repeated tap returns at once. It is cleared on
     * failed validation, on dismissing the missing-note error, on cancelling the confirmation, and
     * on an unparseable tips value. It is not cleared when doCashCount starts, because both
     * outcomes of that call dismiss the fragment.
     */
    AtomicBoolean saveProcessing = new AtomicBoolean(false);
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.cashcount_basic_dialog, null);
        // Must run before any field below is touched, because the @InjectView fields stay null
        // until the injector has filled them from the inflated view.
        ButterKnife.inject(this, view);

        decimalLayout.setError("");
        etDecimal.setText("");
        etDecimal.setGravity(Gravity.END);
        etTips.setGravity(Gravity.END);

        // The tips row is made visible only when the RESTAURANT parameter is true; otherwise it
        // keeps whatever visibility the layout gives it.
        if (DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
            tipsHolder.setVisibility(View.VISIBLE);
        }

        btnClose.setOnClickListener(view1 -> dismiss());

        btnSave.setOnClickListener(view1 -> {
            if (saveProcessing.getAndSet(true)) {
                return;
            }

            submitForm();
        });

        // Starts the asynchronous load, and the dialog is returned before the expected value
        // arrives. The calculated and note rows become visible only when that load succeeds.
        loadCashCount();

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // The dialog and the fragment are both made non-cancelable, so back presses and outside
        // taps do nothing and only the Cancel button or a server outcome closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On screens that are not the normal layout size, the window is narrowed to 40% of the
        // display width, for example 1280 px gives 512 px, and centred. Any failure while resizing
        // is only printed.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.40);
                getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        etDecimal.requestFocus();
        // Focus goes to the counted-cash field each time the dialog starts, and the window's
        // callback is wrapped with the activity's user-interaction interceptor.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Clears the old error first, then rejects a negative amount, an amount that fails
     * Utilities.validateDecimal, or any exception from parsing. Each rejection leaves a message on
     * decimalLayout and returns false.
     */
    private boolean validateInput() {
        try {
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
        } catch (Exception ex) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }

        return true;
    }

    private void submitForm() {
        // Moves focus to the form container before the field values are read. The following sleep
        // blocks the calling thread for 50 ms, and an interrupt during it is rethrown as an
        // unchecked exception.
        formHolder.requestFocus();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (validateInput()) {
            // The counted value is parsed again after validation. The difference is counted minus
            // expected: counted 1000 against expected 950 gives 50, which is non-zero, so a note
            // becomes mandatory.
            Decimal cashReal = Decimal.make(etDecimal.getText().toString());
            Decimal cashDiff = cashReal.subtract(Decimal.make(etCalculated.getText().toString()));

            // A non-zero difference with an empty note stops the save. Confirming the error frees
            // saveProcessing so Save can be pressed again.
            if (!cashDiff.isZero() && TextUtils.isEmpty(etNote.getText().toString())) {
                Dialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(R.string.error_generic)
                        .setContentText(getString(R.string.cashcount_error_diff_reason))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                        .setConfirmClickListener(sDialog -> {
                            saveProcessing.set(false);
                            sDialog.dismissWithAnimation();
                        });

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }

            // Guards this prompt's confirm button against a second tap. It is separate from
            // saveProcessing, which stays set while the count is sent.
            AtomicBoolean ab = new AtomicBoolean(false);
            Dialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(R.string.are_you_sure)
                    .setContentText(getString(R.string.cashcount_submit_warning))
                    .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                    .setConfirmClickListener(sDialog -> {
                        if (ab.getAndSet(true)) {
                            return;
                        }

                        sDialog.findViewById(R.id.confirm_button).setEnabled(false);
                        sDialog.dismissWithAnimation();

                        // Tips default to zero when the field is blank. Non-blank text that is not
                        // a number is flagged on the tips field and Save is freed again.
                        Decimal tips = Decimal.ZERO;

                        try {
                            if (StringUtils.isNotBlank(etTips.getText().toString())) {
                                tips = Decimal.make(etTips.getText().toString());
                            }
                        } catch (Exception ex) {
                            tipsLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
                            saveProcessing.set(false);
                            return;
                        }

                        // Starts the server submission with the counted cash and tips. Success and
                        // failure both dismiss this dialog, so saveProcessing is not reset on this
                        // path.
                        doCashCount(cashReal, tips);

                        sDialog.dismissWithAnimation();
                    })
                    .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                    .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                    .setCancelClickListener(sDialog -> {
                        // Cancelling the confirmation returns to the form with Save enabled again.
                        saveProcessing.set(false);
                        sDialog.dismissWithAnimation();
                    });

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            // Failed validation leaves the error on the field and frees Save.
            saveProcessing.set(false);
        }
    }

    /**
     * Computes the expected cash as expenditure plus start reserve plus the calculated amount of
     * every CASH payment. For example, expenditure 100, start cash 500 and one CASH entry of 1200
     * give 1800. Start cash comes from the CASHCOUNT_START_CASH parameter, defaulting to "0.0",
     * and is also sent to the server with the load request.
     */
    public void loadCashCount() {
        // The progress dialog shown here is hidden in both onNext and onError.
        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.processing), false);

        Observable.create((Subscriber<? super Decimal> subscriber) -> {
                    try {
                        String posId = DbAPI.Parameters.getString("POS_ID", "");
                        Decimal startCash = Decimal.make(DbAPI.Parameters.getString("CASHCOUNT_START_CASH", "0.0"));
                        Response<Cashcount> response = Server.getInstance().getCashCountService().loadCashcount(posId, startCash.toDouble()).execute();
                        Cashcount cashCount = response.body();

                        cashCount.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                        cashCount.setPosId(posId);
                        // Setting the start reserve on the returned object is what makes the local
                        // start cash part of the expected total below.
                        cashCount.setStartReserve(startCash.toDouble());

                        List<CashcountType> payments = cashCount.getPayments();
                        // A missing payment list is treated as empty, so the total is then just
                        // expenditure plus start reserve.
                        if (payments == null) {
                            payments = new ArrayList<>();
                        }

                        Decimal toCount = Decimal.ZERO;
                        toCount = toCount.add(Decimal.make(cashCount.getExpenditure()));
                        toCount = toCount.add(Decimal.make(cashCount.getStartReserve()));

                        for (CashcountType cashcountPaymentType : payments) {
                            if (cashcountPaymentType.getType() == CashcountPaymentType.CASH) {
                                toCount = toCount.add(Decimal.make(Utilities.getPrimitive(cashcountPaymentType.getCalculated())));
                            }
                        }

                        // Any exception in the block, including a null response body, goes to
                        // onError instead.
                        subscriber.onNext(toCount);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Decimal>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load closes the whole dialog, so no count can be entered
                        // without an expected value.
                        L.e(e);
                        MainActivity.getInstance().hideProgressDialog();
                        dismiss();
                    }

                    @Override
                    public void onNext(Decimal decimal) {
                        MainActivity.getInstance().hideProgressDialog();

                        // The expected value is shown right-aligned and disabled. The note row
                        // appears only now, together with it.
                        etCalculated.setText(decimal.toString());
                        etCalculated.setGravity(Gravity.END);
                        etCalculated.setEnabled(false);
                        calculatedHolder.setVisibility(View.VISIBLE);
                        noteHolder.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fetches a fresh cashcount with no start cash, then fills in the counted cash, tips and note.
     * The start reserve and reserve are set to zero, and the deposit is set to the counted cash.
     * It then reworks the payment and card lists and posts the result with confirmCashcount. On
     * success, the stored start cash is cleared and printing is offered.
     */
    public void doCashCount(Decimal cashReal, Decimal tipsReal) {
        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.processing), false);

        Observable.create((Subscriber<? super String> subscriber) -> {
                    try {
                        String posId = DbAPI.Parameters.getString("POS_ID", "");
                        Response<Cashcount> response = Server.getInstance().getCashCountService().loadCashcount(posId, null).execute();
                        Cashcount cashCount = response.body();

                        cashCount.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                        cashCount.setPosId(posId);
                        cashCount.setStartReserve(0.0);
                        cashCount.setDepositCash(cashReal.toDouble());
                        cashCount.setReserve(0.0);
                        cashCount.setCashReal(cashReal.toDouble());
                        cashCount.setTipsReal(tipsReal.toDouble());
                        cashCount.setNote(etNote.getText().toString());

                        List<CashcountType> payments = cashCount.getPayments();
                        List<CashcountCard> cards = cashCount.getCards();
                        // A missing payment list is replaced and stored back on the cashcount, so
                        // that a CASH entry added below is sent to the server.
                        if (payments == null) {
                            payments = new ArrayList<>();
                            cashCount.setPayments(payments);
                        }
                        // A missing card list is replaced only locally. It stays empty, so nothing
                        // in the later card steps changes for it.
                        if (cards == null) {
                            cards = new ArrayList<>();
                        }

                        Decimal tCalc = Decimal.ZERO;
                        Decimal tCount = Decimal.ZERO;

                        Decimal tipsTotal = Decimal.ZERO;
                        // Card tips are recomputed as manual plus terminal, then summed.
                        for (CashcountCard cashcountCard : cards) {
                            // Each card's tips are overwritten as manual plus terminal tips, for
                            // example 20 plus 30 gives 50, and then added to tipsTotal.
                            cashcountCard.setTips(Decimal.make(cashcountCard.getTipsManual() + cashcountCard.getTipsTerminal()).toDouble());
                            tipsTotal = tipsTotal.add(Decimal.make(cashcountCard.getTips()));
                        }

                        // tCalc is still zero here and the start reserve was just set to 0.0, so
                        // toCount starts out holding the expenditure alone.
                        Decimal toCount = tCalc;
                        toCount = toCount.add(Decimal.make(cashCount.getExpenditure()));
                        toCount = toCount.add(Decimal.make(cashCount.getStartReserve()));

                        // The total tips are the card tips plus the tips entered in the dialog:
                        // card tips of 50 and entered tips of 40 give 90.
                        cashCount.setTipsAmount(tipsTotal.add(Decimal.make(cashCount.getTipsReal())).toDouble());

                        CashcountType removeManual = null;
                        CashcountType maCounted;
                        boolean cashFound = false;
                        for (CashcountType cashcountPaymentType : payments) {
                            if (cashcountPaymentType.getType() == CashcountPaymentType.CASH) {
                                toCount = toCount.add(Decimal.make(Utilities.getPrimitive(cashcountPaymentType.getCalculated())));
                                // The first CASH entry's calculated amount becomes expenditure
                                // plus its own amount. For example, expenditure 100 and a
                                // calculated amount of 1200 give 1300. Every CASH entry receives
                                // the full counted cash and entered tips.
                                cashcountPaymentType.setCalculated(toCount.toDouble());
                                // Expenditure and start reserve go to the first CASH entry only;
                                // any later one gets its own amount.
                                toCount = Decimal.ZERO;
                                cashcountPaymentType.setCounted(cashCount.getCashReal());
                                cashcountPaymentType.setTips(cashCount.getTipsReal());
                                cashFound = true;
                            }

                            // A MANUAL entry with card id 999 whose counted amount equals its
                            // calculated amount adds its calculated amount to tCalc and is
                            // remembered for removal. If there are several such entries, all are
                            // summed but only the last one is remembered.
                            if (cashcountPaymentType.getType() == CashcountPaymentType.MANUAL && cashcountPaymentType.getCardId() == 999 &&
                                    cashcountPaymentType.getCounted().equals(cashcountPaymentType.getCalculated())) {
                                tCalc = tCalc.add(Decimal.make(Utilities.getPrimitive(cashcountPaymentType.getCalculated())));
                                removeManual = cashcountPaymentType;
                            }

                            // Counted amounts of MANUAL entries with any other card id are summed
                            // into tCount.
                            if (cashcountPaymentType.getType() == CashcountPaymentType.MANUAL && cashcountPaymentType.getCardId() != 999) {
                                tCount = tCount.add(Decimal.make(Utilities.getPrimitive(cashcountPaymentType.getCounted())));
                            }
                        }

                        // When the other manual entries add up to the 999 entry, drop the 999 payment and card
                        if (tCalc.isEqual(tCount)) {
                            if (removeManual != null) {
                                payments.remove(removeManual);
                            }

                            CashcountCard removeCard = null;
                            for (CashcountCard cashcountCard : cards) {
                                if (cashcountCard.getId() == 999) {
                                    removeCard = cashcountCard;
                                    break;
                                }
                            }
                            if (removeCard != null) {
                                cards.remove(removeCard);
                            }
                        }

                        // When no CASH entry exists, one is added in the default currency, falling
                        // back to "NOK". Its calculated amount is toCount, which here still holds
                        // the expenditure, and it carries the counted cash and tips.
                        if (!cashFound) {
                            String defaultCurrency = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK");

                            maCounted = new CashcountType();
                            maCounted.setType(CashcountPaymentType.CASH);
                            maCounted.setCategory("Cash");
                            maCounted.setName(CurrencyCode.getCurrencyName(defaultCurrency));
                            maCounted.setCustomType(0);
                            maCounted.setCardId(-1);
                            maCounted.setCurrency(defaultCurrency);
                            maCounted.setCalculated(toCount.toDouble());
                            maCounted.setCounted(cashCount.getCashReal());
                            maCounted.setTips(cashCount.getTipsReal());
                            payments.add(maCounted);
                        }

                        // A non-success response becomes an error. A successful one passes the
                        // body's JSON text, or null if the body is empty, on to onNext.
                        Response<JsonObject> response2 = Server.getInstance().getCashCountService().confirmCashcount(cashCount).execute();
                        if (response2.isSuccessful()) {
                            JsonObject jsonObject = response2.body();
                            subscriber.onNext(jsonObject != null ? jsonObject.toString() : null);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("Server error"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the error, closes the progress and the count dialog, and shows a
                        // generic error. The count is not retried.
                        L.e(e);
                        MainActivity.getInstance().hideProgressDialog();
                        dismiss();
                        new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(R.string.error_generic)
                                .setContentText(MainActivity.getInstance().getString(R.string.error_generic))
                                .setConfirmText(MainActivity.getInstance().getString(R.string.ok))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                                .show();
                    }

                    @Override
                    public void onNext(String data) {
                        MainActivity.getInstance().hideProgressDialog();
                        dismiss();
                        // Clearing the stored start cash makes the next loadCashCount fall back to
                        // "0.0".
                        DbAPI.Parameters.clear("CASHCOUNT_START_CASH");

                        new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(CashcountBasicDialog.this.getString(R.string.cashcount_complete_title))
                                .setContentText(CashcountBasicDialog.this.getString(R.string.cashcount_complete_content))
                                .setConfirmText(CashcountBasicDialog.this.getString(R.string.cashcount_print_button))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.nav))
                                .setConfirmClickListener(sDialog -> {
                                    // The print button sends the server's response string as the
                                    // report data, titled with the upper-cased z-report string,
                                    // for the current shop and user.
                                    PrintService.sendReportToPrinter(MainActivity.getInstance(), 5,
                                            MainActivity.getInstance().getString(R.string.z_report_cashcount).toUpperCase(),
                                            data, AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());

                                    sDialog.dismissWithAnimation();
                                })
                                .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                                .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                                .setCancelClickListener(sDialog -> {
                                    sDialog.dismissWithAnimation();
                                })
                                .show();
                    }
                });
    }
}
