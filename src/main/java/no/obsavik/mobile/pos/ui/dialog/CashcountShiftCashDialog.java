/*
 * Dialog for counting cash at the start and end of a shift, switching mode on whether a start-cash
 * amount is stored in the local parameter CASHCOUNT_START_CASH. The total comes from denomination
 * quantities plus a free decimal amount. Without a stored amount, saving stores the total as the
 * start cash. With one, the dialog fetches the expected cash from the server and shows it beside a
 * note field, and saving sends the full cash count to the server. A successful confirmation clears
 * the stored amount, offers a printed report and opens a fresh dialog, which then starts in
 * start-cash mode.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
import no.obsavik.mobile.pos.ui.adapter.CashcountCashListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountCashItem;
import no.obsavik.mobile.pos.util.CurrencyCode;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashcountShiftCashDialog extends DialogFragment {
    @InjectView(R.id.toolbar) Toolbar toolbar;

    @InjectView(R.id.expand) LinearLayout expand;
    @InjectView(R.id.form_holder) LinearLayout formHolder;

    @InjectView(R.id.decimal_label) TextInputLayout decimalLayout;
    @InjectView(R.id.decimal_value) TextInputEditText etDecimal;

    @InjectView(R.id.calculated_holder) View calculatedHolder;
    @InjectView(R.id.calculated_value) TextInputEditText etCalculated;

    @InjectView(R.id.total_layout) TextInputLayout totalLayout;
    @InjectView(R.id.total) TextInputEditText etTotal;

    @InjectView(R.id.note_holder) View noteHolder;
    @InjectView(R.id.note) TextInputEditText etNote;

    @InjectView(R.id.items) ListView items;
    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;

    /**
     * Starts false and becomes true only when the expand view is clicked, so on creation the
     * expand view is always visible.
     */
    boolean expanded;
    CashcountCashListAdapter adapter;

    /**
     * Bound to the main looper, so the delayed input check runs on the UI thread and can touch the
     * views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending delayed check, kept so that the next keystroke can cancel it before it runs.
     */
    Runnable workRunnable;

    /**
     * True when a start-cash amount is stored. It selects the title, whether the expected cash is
     * loaded, and what saving does.
     */
    boolean shiftEnded;

    /**
     * Denomination rows shared by the list adapter and recalculateTotal. The adapter's change
     * callback updates quantities in place, so the total always reads the current counts.
     */
    List<CashcountCashItem> cashItems = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View rootView = inflater.inflate(R.layout.cashcount_shift_cash_dialog, null);
        ButterKnife.inject(this, rootView);

        // A non-blank stored start cash means a shift is open, so the dialog works in end-of-shift
        // mode.
        shiftEnded = StringUtils.isNotBlank(DbAPI.Parameters.getString("CASHCOUNT_START_CASH", ""));

        toolbar.setTitle(getString(shiftEnded? R.string.register_change_out : R.string.register_change_in));

        // Ten denominations from 1000 down to 1, each with quantity zero, so the first total is
        // zero.
        cashItems.add(new CashcountCashItem(1000, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(500, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(200, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(100, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(50, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(20, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(10, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(5, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(2, Decimal.ZERO));
        cashItems.add(new CashcountCashItem(1, Decimal.ZERO));

        decimalLayout.setError("");
        etDecimal.setText("");
        etDecimal.setGravity(Gravity.END);

        etTotal.setText("" + Decimal.ZERO.toString());
        etTotal.setGravity(Gravity.END);

        // Debounces typing: each change cancels the pending check and schedules a new one 1000 ms
        // later, so typing "1", "2", "3" quickly produces a single check of "123".
        etDecimal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(workRunnable);
                // Rewrites the text into Decimal's canonical form only when it differs. The
                // rewrite fires this watcher again, but on that second run the text already
                // matches, so the loop stops.
                workRunnable = () -> {
                    if (validateInput() && StringUtils.isNotBlank(etDecimal.getText().toString())) {
                        String output = Decimal.make(etDecimal.getText().toString()).toString();
                        if (!output.equals(etDecimal.getText().toString())) {
                            etDecimal.setText(output);
                        }
                        recalculateTotal();
                        // Moving focus off the field fires its focus listener, which validates and
                        // recalculates once more.
                        formHolder.requestFocus();
                    }
                };
                handler.postDelayed(workRunnable, 1000);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // On focus loss it validates, normalizes non-blank text and recalculates, including for a
        // blank field, which adds nothing to the total. On focus gain it selects all text, so
        // typing replaces the old amount.
        etDecimal.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (validateInput()) {
                    if (StringUtils.isNotBlank(etDecimal.getText().toString())) {
                        String output = Decimal.make(etDecimal.getText().toString()).toString();
                        if (!output.equals(etDecimal.getText().toString())) {
                            etDecimal.setText(output);
                        }
                    }
                    recalculateTotal();
                }
            } else {
                etDecimal.selectAll();
            }
        });
        etDecimal.setOnKeyListener((v, keyCode, event) -> {
            // Reacts only to key-up of either Enter key and returns true to consume it. Moving
            // focus away then triggers the focus-loss handling above.
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                formHolder.requestFocus();
                return true;
            }
            return false;
        });

        expand.setVisibility(expanded ? View.GONE : View.VISIBLE);
        if (!expanded && cashItems.size() >= 6) {
            cashItems.size();
        }
        // The click hides the expand view, so the adapter is built only once per dialog.
        expand.setOnClickListener((v) -> {
            expanded = true;
            expand.setVisibility(View.GONE);

            // changes maps denomination values to updated rows. Only the matching quantities are
            // copied into cashItems, rows absent from the map or mapped to null keep their counts,
            // and then the total is refreshed.
            adapter = new CashcountCashListAdapter(MainActivity.getInstance(), 0, cashItems, (changes) -> {
                for (CashcountCashItem currentItem : cashItems) {
                    if (changes.containsKey(currentItem.getType())) {
                        CashcountCashItem updatedItem = changes.get(currentItem.getType());
                        if (updatedItem != null) {
                            currentItem.setQty(updatedItem.getQty());
                        }
                    }
                }
                recalculateTotal();
            });
            items.setAdapter(adapter);
        });

        // With cancel hidden and the dialog made non-cancelable below, saving is the only way the
        // user can close it; the error paths also dismiss it.
        btnClose.setVisibility(View.GONE);

        btnSave.setOnClickListener((v) -> {
            submitForm();
        });

        // The soft keyboard is shown when the note gains focus and hidden when it loses focus.
        // Clearing the not-focusable flags lets the window keep the keyboard visible.
        etNote.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            } else {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            }
        });

        if (shiftEnded) {
            // In end-of-shift mode the expected cash is fetched right away, and the calculated and
            // note fields appear when it arrives.
            loadCashCount(Decimal.make(DbAPI.Parameters.getString("CASHCOUNT_START_CASH", "0.0")));
        }

        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        // Set on the dialog and on the fragment, so neither outside touches nor back can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On screens that are not normal-sized, the window width is set to 40% of the display; for
        // example, 1280 px gives 512 px. Any failure is only printed.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Focuses the decimal amount each time the dialog starts, so the cashier can type at once.
        etDecimal.requestFocus();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Sums quantity times denomination over all rows, then adds the decimal field if it parses.
     * For example, 2×500 + 3×20 with "12.50" typed gives 1072.50.
     */
    private void recalculateTotal() {
        Decimal total = Decimal.ZERO;
        for (CashcountCashItem item : cashItems) {
            // getType() holds the denomination's face value, which is multiplied by the counted
            // quantity.
            total = total.add(Decimal.make(item.getType()).multiply(item.getQty()));
        }
        String decimal = etDecimal.getText().toString();
        if (StringUtils.isNotBlank(decimal)) {
            try {
                total = total.add(Decimal.make(decimal));
            } catch (Exception e) {
                // Unparsable text adds nothing; validateInput reports it.
            }
        }
        etTotal.setText(total.toString());
    }

    /**
     * Clears any earlier error and accepts a blank field, then rejects negative values, values
     * that Utilities.validateDecimal refuses, and text that Decimal.make cannot parse, each with
     * its own message.
     */
    private boolean validateInput() {
        try {
            decimalLayout.setError("");
            if (StringUtils.isBlank(etDecimal.getText().toString())) {
                return true;
            }

            Decimal decVal = Decimal.make(etDecimal.getText().toString());
            if (decVal.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            } else if (!Utilities.validateDecimal(decVal)) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }

            return true;
        } catch (Exception e) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
        }
        return false;
    }

    /**
     * Moving focus first triggers the decimal field's focus listener, which normalizes the text
     * and recalculates the total before the total is read below. An interrupted pause is rethrown
     * as a RuntimeException.
     */
    private void submitForm() {
        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Only the decimal field is validated; the saved amount is the total shown, not the raw
        // decimal input.
        if (validateInput()) {
            Decimal real =  Decimal.make(etTotal.getText().toString());
            if (shiftEnded) {
                Decimal calc =  Decimal.make(etCalculated.getText().toString());
                // Any difference between counted and calculated cash requires a note. For example,
                // counted 1800 against calculated 1750 leaves a difference of 50, so an empty note
                // blocks saving.
                if (!real.subtract(calc).isZero() && TextUtils.isEmpty(etNote.getText().toString())) {
                    new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(R.string.error_generic)
                            .setContentText(getString(R.string.cashcount_error_diff_reason))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                            .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation).show();
                    return;
                }
                // Asks for confirmation; only the confirm button sends the count.
                new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(R.string.are_you_sure)
                        .setContentText(getString(R.string.cashcount_submit_warning))
                        .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                        .setConfirmClickListener((sweetAlert) -> {
                            doCashCount(real);
                            sweetAlert.dismissWithAnimation();
                        }).setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
            } else {
                // In start-cash mode the total becomes the stored start cash, which switches the
                // next opening of this dialog to end-of-shift mode.
                DbAPI.Parameters.putString("CASHCOUNT_START_CASH", real.toString());
                dismiss();
            }
        }
    }

    /**
     * Fetches the shift's cash count from the server for this POS and start cash, off the UI
     * thread. It emits expenditure plus start reserve plus the calculated amount of every CASH
     * payment. A missing response body makes the next call throw, which reaches onError.
     */
    public void loadCashCount(Decimal currentCash) {
        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.processing), false);
        Observable.create(new Observable.OnSubscribe<Decimal>() {
            @Override public void call(Subscriber<? super Decimal> subscriber) {
                try {
                    String posId = DbAPI.Parameters.getString("POS_ID", "");

                    Decimal startCash = Decimal.make(DbAPI.Parameters.getString("CASHCOUNT_START_CASH", "0.0"));

                    Response<Cashcount> loadResponse = Server.getInstance().getCashCountService().loadCashcount(posId, startCash.toDouble()).execute();
                    Cashcount cashcount = loadResponse.body();

                    // These fields are set only on a local copy; only the computed amount leaves
                    // this block.
                    cashcount.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                    cashcount.setPosId(posId);
                    cashcount.setStartReserve(startCash.toDouble());

                    List<CashcountType> payments = cashcount.getPayments();
                    if (payments == null) {
                        payments = new ArrayList<>();
                    }

                    // For example, expenditure 100 and start reserve 500 with one CASH payment
                    // calculated at 1200 gives 1800.
                    Decimal calc = Decimal.ZERO
                            .add(Decimal.make(cashcount.getExpenditure()))
                            .add(Decimal.make(cashcount.getStartReserve()));

                    for (CashcountType paymentType : payments) {
                        if (paymentType.getType() == CashcountPaymentType.CASH) {
                            calc = calc.add(Decimal.make(Utilities.getPrimitive(paymentType.getCalculated())));
                        }
                    }

                    subscriber.onNext(calc);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Decimal>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);

                MainActivity.getInstance().hideProgressDialog();
                dismiss();
            }

            @Override
            public void onNext(Decimal calculated) {
                MainActivity.getInstance().hideProgressDialog();

                etCalculated.setText(calculated.toString());
                etCalculated.setGravity(Gravity.END);
                calculatedHolder.setVisibility(View.VISIBLE);
                noteHolder.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Reloads the cash count from the server, fills in the counted cash, note, tips and payment
     * lines, and sends it for confirmation. The confirmation body's JSON text, or null if there is
     * none, is passed to onNext.
     */
    public void doCashCount(Decimal real) {
        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.processing), false);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String posId = DbAPI.Parameters.getString("POS_ID", "");
                    Decimal startCash = Decimal.make(DbAPI.Parameters.getString("CASHCOUNT_START_CASH", "0.0"));
                    Decimal cashInDrawer = real;

                    Response<Cashcount> loadResponse = Server.getInstance().getCashCountService().loadCashcount(posId, startCash.toDouble()).execute();
                    Cashcount cashcount = loadResponse.body();

                    cashcount.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                    cashcount.setPosId(posId);
                    cashcount.setStartReserve(startCash.toDouble());
                    // The counted cash is used both as the real cash and as the new reserve, with
                    // nothing recorded as deposited.
                    cashcount.setCashReal(cashInDrawer.toDouble());
                    cashcount.setNote(etNote.getText().toString());
                    cashcount.setDepositCash(0.0);
                    cashcount.setReserve(cashInDrawer.toDouble());

                    List<CashcountType> payments = cashcount.getPayments();
                    List<CashcountCard> list = cashcount.getCards();
                    if (payments == null) {
                        payments = new ArrayList<>();
                    }
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    // For example, cards with tips of 20+30 and 10+0 give 60, and a tipsReal of 15
                    // makes the tips amount 75.
                    Decimal tipsData = Decimal.ZERO;
                    // Each card's tips become manual + terminal, and their sum plus tipsReal gives
                    // the overall tips amount.
                    for (CashcountCard card : list) {
                        card.setTips(Decimal.make(card.getTipsManual() + card.getTipsTerminal()).toDouble());
                        tipsData = tipsData.add(Decimal.make(card.getTips()));
                    }

                    Decimal calc = Decimal.ZERO
                            .add(Decimal.make(cashcount.getExpenditure()))
                            .add(Decimal.make(cashcount.getStartReserve()));

                    cashcount.setTipsAmount(tipsData.add(Decimal.make(cashcount.getTipsReal())).toDouble());

                    CashcountType manualPayment = null;
                    Decimal manualPaymentsCalc = Decimal.ZERO;
                    Decimal manualPaymentsReal = Decimal.ZERO;

                    // Records whether the server sent any CASH line; if it did not, one is added
                    // below.
                    boolean changeCashPayment = false;
                    for (CashcountType paymentType : payments) {
                        if (paymentType.getType() == CashcountPaymentType.CASH) {
                            // calc accumulates across CASH lines, so each CASH line gets the
                            // running total, not just its own amount.
                            calc = calc.add(Decimal.make(Utilities.getPrimitive(paymentType.getCalculated())));
                            paymentType.setCalculated(calc.toDouble());
                            paymentType.setCounted(cashcount.getCashReal());
                            paymentType.setTips(cashcount.getTipsReal());
                            changeCashPayment = true;
                        }
                        // Sums calculated amounts of manual lines with card id 999 whose counted
                        // amount equals their calculated amount. Only the last such line is kept
                        // for removal.
                        if (paymentType.getType() == CashcountPaymentType.MANUAL && paymentType.getCardId() == 999 && paymentType.getCounted().equals(paymentType.getCalculated())) {
                            manualPaymentsCalc = manualPaymentsCalc.add(Decimal.make(Utilities.getPrimitive(paymentType.getCalculated())));
                            manualPayment = paymentType;
                        }
                        // Sums the counted amounts of all other manual lines, for comparison with
                        // the card-999 lines.
                        if (paymentType.getType() == CashcountPaymentType.MANUAL && paymentType.getCardId() != 999) {
                            manualPaymentsReal = manualPaymentsReal.add(Decimal.make(Utilities.getPrimitive(paymentType.getCounted())));
                        }
                    }

                    // When the two sums match, the card-999 payment line and the card with id 999
                    // are dropped. For example, 300 calculated on 999 against 200+100 counted
                    // elsewhere removes both; with neither kind present, both sums are zero and
                    // only a card 999 would be removed.
                    if (manualPaymentsCalc.isEqual(manualPaymentsReal)) {
                        if (manualPayment != null) {
                            payments.remove(manualPayment);
                        }

                        CashcountCard manualCC = null;
                        for (CashcountCard card : list) {
                            if (card.getId() == 999) {
                                manualCC = card;
                                break;
                            }
                        }
                        if (manualCC != null) {
                            list.remove(manualCC);
                        }
                    }

                    // Without a CASH line from the server, a CASH line is added in the currency
                    // from DEFAULT_CURRENCY (falling back to "NOK"), with card id -1 and a
                    // calculated amount of expenditure plus start reserve.
                    if (!changeCashPayment) {
                        String currency = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK");

                        CashcountType cashcountType = new CashcountType();
                        cashcountType.setType(CashcountPaymentType.CASH);
                        cashcountType.setCategory("Cash");
                        cashcountType.setName(CurrencyCode.getCurrencyName(currency));
                        cashcountType.setCustomType(0);
                        cashcountType.setCardId(-1);
                        cashcountType.setCurrency(currency);
                        cashcountType.setCalculated(calc.toDouble());
                        cashcountType.setCounted(cashcount.getCashReal());
                        cashcountType.setTips(cashcount.getTipsReal());
                        payments.add(cashcountType);
                    }

                    // The modified cash count, including any line changes above, is what the
                    // server confirms.
                    Response<JsonObject> confirmResponse = Server.getInstance().getCashCountService().confirmCashcount(cashcount).execute();
                    JsonObject confirmData = confirmResponse.body();

                    subscriber.onNext(confirmData != null? confirmData.toString() : null);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the stored start cash is not cleared, so the shift stays open; the
                // dialog closes and a generic error is shown.
                L.e(e);

                MainActivity.getInstance().hideProgressDialog();
                dismiss();

                new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(R.string.error_generic)
                        .setContentText(MainActivity.getInstance().getString(R.string.error_generic))
                        .setConfirmText(MainActivity.getInstance().getString(R.string.ok))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation).show();
            }

            @Override
            public void onNext(final String data) {
                MainActivity.getInstance().hideProgressDialog();
                dismiss();

                // Clearing the start cash closes the shift, so the next dialog opens in start-cash
                // mode.
                DbAPI.Parameters.clear("CASHCOUNT_START_CASH");

                new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.cashcount_complete_title))
                        .setContentText(getString(R.string.cashcount_complete_content))
                        .setConfirmText(getString(R.string.cashcount_print_button))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.nav))
                        .setConfirmClickListener((sweetAlert) -> {
                            // Sends the confirmation JSON text as the report data, together with
                            // the uppercased report title, the shop and the user id.
                            PrintService.sendReportToPrinter(MainActivity.getInstance(), 5, MainActivity.getInstance().getString(R.string.z_report_cashcount).toUpperCase(), data, AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());
                            sweetAlert.dismissWithAnimation();

                            // Both the print and cancel choices go on to open the start-cash
                            // dialog.
                            showCashcountShiftStartDialog();
                        }).setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(sweetAlert -> {
                            sweetAlert.dismissWithAnimation();

                            showCashcountShiftStartDialog();
                        }).show();
            }

        });
    }

    /**
     * Opens a new instance of this dialog. Because the start cash was just cleared, that instance
     * starts in start-cash mode.
     */
    private void showCashcountShiftStartDialog() {
        new CashcountShiftCashDialog().show(MainActivity.getInstance().getSupportFragmentManager(), "CashcountShiftCashDialog");
    }

}
