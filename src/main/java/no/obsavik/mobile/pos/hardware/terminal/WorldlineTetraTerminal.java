/*
 * Drives a card payment terminal through a REST client for purchases, refunds, reconciliation and
 * reprinting the last payment, and reports results to the rest of the POS as sticky EventBus
 * events. Purchase and refund first store the request in TERMINAL_REQUEST and remember the
 * operation UUID and order UUID in fields. They then run a blocking HTTP call on the io scheduler
 * and get the result back on the Android main thread. Both the success and the failure path end in
 * dispatchResponseResult, which stores a TERMINAL_RESPONSE row, saves and prints any customer
 * receipt, and posts a complete or failed transaction event. Reconciliation and the last-payment
 * reprint only post display and print events, and the remaining operations return 1 without
 * contacting the terminal.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.util.UUID;

import no.obsavik.globalone.integration.worldline.tetra.exception.WorldlineException;
import no.obsavik.globalone.integration.worldline.tetra.model.Amounts;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentResponse;
import no.obsavik.globalone.integration.worldline.tetra.model.ReconciliationRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.ReconciliationResponse;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.hardware.terminal.worldline.WorldlineTetraClient;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.Currency;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each instance tracks one operation at a time. Purchase and refund overwrite currentOperationUUID
 * and orderUuid, and the asynchronous callback reads them later through dispatchResponseResult. A
 * second purchase or refund must therefore wait until the first one's result has been dispatched,
 * or the first result is stamped with the second operation's ids.
 */
public class WorldlineTetraTerminal extends CardTerminal {

    /**
     * Key passed to client.init together with the terminal address. It is static, so every
     * instance hands the same value to the client.
     */
    private static String INTEGRATION_KEY = "YOUR_INTEGRATION_KEY";

    /**
     * Terminal address read once from the config's IP connection property. It is given to the
     * client and not used again in this class.
     */
    private final String ipAddress;

    /**
     * The client used by every remote operation here, through client.getService(). It is set up
     * once in the constructor.
     */
    private WorldlineTetraClient client;

    /**
     * UUID of the operation whose result will be dispatched next. It is written onto each
     * TerminalResponse before that response is stored. The constructor seeds it, so the null guard
     * in dispatchResponseResult only matters if a subclass clears it.
     */
    private UUID currentOperationUUID;

    /**
     * Order that the next successful receipt belongs to. Purchase and refund set it from operId,
     * and dispatchResponseResult resets it to null on both the success and the failure branch.
     */
    private String orderUuid = null;

    /**
     * Any failure while reading the IP property, opening the raw resource or initialising the
     * client propagates as the declared Exception. In that case the terminal object is never
     * created.
     */
    public WorldlineTetraTerminal(CardTerminalConfig config) throws Exception {
        super(config);

        this.terminalType = 11;
        // Gives currentOperationUUID a value before any purchase or refund runs.
        this.currentOperationUUID = UUIDUtil.getTimeBasedUUID();

        ipAddress = config.getConnectionProperties().get(CardTerminalProperty.IP);

        // The stream is handed straight to client.init together with the address and key. This
        // class does not read it or close it.
        final InputStream is = ObsavikPOSApplication.getContext().getResources().openRawResource(R.raw.worldline);
        client = WorldlineTetraClient.getInstance();
        client.init(is, ipAddress, INTEGRATION_KEY);
    }

    /**
     * Final step for every purchase and refund result. A result of 0 means success; any other
     * value is treated as failure. For example, the onError paths build a response with result 2,
     * which posts a CardTerminalTransactionFailedEvent and prints nothing. On success, a non-blank
     * receipt is saved against orderUuid when one is set, and it is posted as a print event before
     * the complete event. Callers pass null or an empty string when there is nothing to print, and
     * isNotBlank skips both the same way.
     */
    public void dispatchResponseResult(TerminalResponse cardPaymentResponse, String cardPaymentReceipt) {
        try {
            if (currentOperationUUID != null) {
                // The stored row and the posted events carry the UUID of the request that started
                // this operation, so the request and response can be matched.
                cardPaymentResponse.setUuid(currentOperationUUID.toString());

                try {
                    final ContentValues cv2 = cardPaymentResponse.asContentValues();
                    final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
                    // A failed insert is caught here and does not stop the events below. The UI
                    // still hears about the transaction even when the row is lost.
                    db.insert("TERMINAL_RESPONSE", null, cv2);
                } catch (Exception e) {
                    L.e("Worldline", "LocalMode -> Error on accessing DB", e);
                }
            }

            //check result
            if (cardPaymentResponse.getResult() != 0) {
                //result not ok
                CardTerminalTransactionEvent _e = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), cardPaymentResponse);
                // The response goes in both through the constructor and through
                // setTerminalResponse, so listeners read it from the event either way.
                _e.setTerminalResponse(cardPaymentResponse);
                // Sticky posting keeps the event for subscribers that register after the
                // transaction ends, such as a screen opened later.
                EventBus.getInstance().postSticky(_e);

                // Clearing the order here means a later result, for example from the last-payment
                // reprint path, cannot save a receipt against this order.
                orderUuid = null;

            } else {

                //check if there's a receipt to be printed
                if (StringUtils.isNotBlank(cardPaymentReceipt)) {
                    // Receipts from calls that did not set an order are still printed below, but
                    // they are not saved to the database.
                    if (orderUuid != null) {
                        //save the receipt with the order for future use
                        Receipt r = DbAPI.saveReceipt(orderUuid, cardPaymentReceipt);

                        // The receipt is added to the in-memory cart order only when a cart order
                        // is active and the UUID comparison matches. Otherwise it exists only in
                        // the database via DbAPI.saveReceipt.
                        Cart c = Cart.INSTANCE;
                        if (c.hasActiveOrder() && r.getUuid().equals(c.getOrder().getUuid())) {
                            c.getOrder().addReceipt(r);
                        }
                    }

                    // The print event is posted before the complete event, so a listener reacting
                    // to completion sees the print request first.
                    CardTerminalPrintTextEvent e = new CardTerminalPrintTextEvent(getConfig().getUuid(), cardPaymentResponse);
                    e.setPrintText(cardPaymentReceipt);

                    EventBus.getInstance().postSticky(e);
                }

                // Posted even when there was no receipt, so every success produces exactly one
                // complete event.
                CardTerminalTransactionEvent _e = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), cardPaymentResponse);
                _e.setTerminalResponse(cardPaymentResponse);
                EventBus.getInstance().postSticky(_e);

                orderUuid = null;

            }
        } catch (Exception e) {
            // Any exception from the steps above, including from DbAPI.saveReceipt or the cart, is
            // caught here. The remaining events are then skipped without reaching the caller.
            L.e("Worldline", "dispatchEvent error", e);
        }
    }

    /**
     * Reports success without talking to the terminal. No connection is opened here because each
     * request is a separate HTTP call.
     */
    @Override
    public int open() throws CardTerminalException {
        return 1;
    }

    @Override
    public int purchase(String operId, TerminalRequest terminalRequest) throws CardTerminalException {
        // The request UUID must be a valid UUID string, because UUID.fromString throws
        // IllegalArgumentException otherwise. That exception escapes before anything is stored.
        this.currentOperationUUID = UUID.fromString(terminalRequest.getUuid());
        this.orderUuid = operId;

        long result;
        try {
            final ContentValues cv = terminalRequest.asContentValues();
            final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure. The catch sets the same value, so the
            // single check below covers both cases.
            result = db.insert("TERMINAL_REQUEST", null, cv);
        } catch (Exception e) {
            result = -1;
            L.e("Worldline", "purchase -> Error on accessing DB", e);
        }

        //check if saving to DB has failed for some reason
        if (result < 0) {
            //result not ok
            throw new CardTerminalException("Error saving request to DB");

        } else {

            // notify the UI
            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText("Processing.."));
            // Converts the integer amount in hundredths to a two-decimal amount. For example,
            // 12345 becomes 123.45 and 5 becomes 0.05. BigDecimal.valueOf goes through the
            // double's shortest decimal form, and setScale(2, HALF_UP) pins the result to exactly
            // two decimals before it is turned back into a double for the request.
            BigDecimal bd = BigDecimal.valueOf(terminalRequest.getTotalAmount() / 100.00).setScale(2, RoundingMode.HALF_UP);

            // This body runs on an io thread because of subscribeOn below, which is why the
            // blocking execute() call is allowed here. Each branch ends in exactly one terminal
            // signal, either onNext followed by onCompleted, or onError.
            Observable.<PaymentResponse>create(subscriber -> {
                try {

                    PaymentRequest paymentRequest = new PaymentRequest();
                    Amounts amount = new Amounts();
                    amount.setBase(bd.doubleValue());
                    // The currency is sent as the Currency enum constant's name, resolved from
                    // parameters at call time by getCurrency.
                    amount.setCurrencySymbol(getCurrency().name());
                    paymentRequest.setAmounts(amount);

                    Response<PaymentResponse> response = client.getService().purchase(paymentRequest).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        PaymentResponse paymentResponse = response.body();
                        // Only the exact, case-sensitive outcome "Approved" counts as success. Any
                        // other string, including a different spelling, falls through to an error
                        // branch.
                        if ("Approved".equals(paymentResponse.getTransactionOutcome())) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        } else if ("Cancelled".equals(paymentResponse.getTransactionOutcome())) {
                            // The error carries the terminal response id as its code and the
                            // outcome word as its message, so the UI shows "Cancelled".
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTransactionOutcome()));
                        } else if ("Declined".equals(paymentResponse.getTransactionOutcome())) {
                            // Even a declined payment can produce a customer receipt. It is
                            // printed before the error is raised, so the customer gets a copy of
                            // the decline.
                            if (paymentResponse.getReceipt() != null
                                    && paymentResponse.getReceipt().getCustomer() != null
                                    && paymentResponse.getReceipt().getCustomer().getShouldPrint()) {
                                // This call and the print event run on the io thread, not the main
                                // thread, because they sit inside the observable body rather than
                                // in the observer.
                                MainActivity.setPrintReceiptOnTerminal(true);
                                EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), paymentResponse.getTransactionOutcome()).setPrintText(paymentResponse.getReceipt().getCustomer().getPlain()));
                            }
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTransactionOutcome()));
                        } else {
                            // Outcomes other than approved, cancelled or declined use the
                            // terminal's own description as the error message.
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTerminalResponse().getDescription()));
                        }
                    } else {
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {//503
                            // A 503 from the terminal is reported as "Terminal busy" instead of
                            // reading the error body.
                            subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
                        } else {
                            JsonObject o = Json.fromJson(response.errorBody() != null ? response.errorBody().string() : null, JsonObject.class);
                            // If the error body is missing or does not parse, onError is emitted
                            // with the HTTP status message, so the observer still gets a failure
                            // event for this request.
                            if (o != null) {
                                // If the parsed body has no description field, the get call throws
                                // inside the try. The catch below then forwards that exception as
                                // the error.
                                subscriber.onError(new WorldlineException(response.code(), o.get("description").getAsString()));
                            } else {
                                subscriber.onError(new WorldlineException(response.code(), response.message()));
                            }
                        }
                    }
                } catch (Exception e1) {
                    // Network failures from execute(), reading the error body and parse errors all
                    // end here as a single onError.
                    subscriber.onError(e1);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PaymentResponse>() {
                        // Nothing to do here, because onNext has already dispatched the result.
                        @Override
                        public void onCompleted() {
                        }

                        // Every failure path, whether declined, cancelled, HTTP error or
                        // exception, shows the error message and then dispatches a failed
                        // response. The stored TERMINAL_RESPONSE row and the failed event
                        // therefore exist even when the terminal never answered.
                        @Override
                        public void onError(Throwable e) {
                            // notify the UI
                            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText(e.getMessage()));

                            TerminalResponse tresponse = new TerminalResponse();
                            // A non-zero result sends dispatchResponseResult down its failure
                            // branch. The null receipt means nothing is printed or saved there.
                            tresponse.setResult(2);
                            tresponse.setResultData(e.getMessage());
                            dispatchResponseResult(tresponse, null);
                        }

                        @Override
                        public void onNext(PaymentResponse response) {
                            // notify the UI
                            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText(response.getTransactionOutcome()));

                            String cardIssuer = response.getCardProductName();
                            TerminalResponse tresponse = new TerminalResponse();
                            // Result 0 selects the success branch in dispatchResponseResult.
                            tresponse.setResult(0);
                            tresponse.setResultData(response.toString());
                            tresponse.setTimestamp(response.getTimestamp());
                            tresponse.setSessionNumber(response.getTransactionId());
                            // Reverses the division used for the request. The decimal total is
                            // multiplied by Decimal.HUNDRED before conversion to an integer, so a
                            // total of 123.45 is stored as 12345.
                            tresponse.setTotalAmount(Decimal.make(response.getAmounts().getTotal().doubleValue()).multiply(Decimal.HUNDRED).toInteger());
                            tresponse.setAcquirerMerchantID(response.getMerchant().getAcquirerId());
                            tresponse.setTerminalID(response.getTerminal().getId());
                            tresponse.setStanAuth(response.getApprovalCode());
                            tresponse.setTruncatedPan(response.getMaskedPan());
                            tresponse.setCardIssuerName(cardIssuer);
                            // Translates the card product name into the POS issuer id by a
                            // case-insensitive exact comparison, checked top to bottom. For
                            // example, "visa" gets the same id as "VISA", while "TRUMF VISA" only
                            // matches its own entry further down because partial matches never
                            // count. Any name not in the list gets 998.
                            tresponse.setIssuerId(cardIssuer.equalsIgnoreCase("VISA") ? 3 :
                                    cardIssuer.equalsIgnoreCase("MASTERCARD") ? 4 :
                                            cardIssuer.equalsIgnoreCase("BANKAXEPT") ? 1 :
                                                    cardIssuer.equalsIgnoreCase("AMEX") ? 5 :
                                                            cardIssuer.equalsIgnoreCase("DINERS") ? 6 :
                                                                    cardIssuer.equalsIgnoreCase("JCB") ? 11 :
                                                                            cardIssuer.equalsIgnoreCase("TRUMF") ? 12 :
                                                                                    cardIssuer.equalsIgnoreCase("MAESTRO") ? 14 :
                                                                                            cardIssuer.equalsIgnoreCase("MORE AT LINDEX") ? 15 :
                                                                                                    cardIssuer.equalsIgnoreCase("IKANO") ? 16 :
                                                                                                            cardIssuer.equalsIgnoreCase("GAVEKORT SENTER") ? 22 :
                                                                                                                    cardIssuer.equalsIgnoreCase("GAVEKORT KJEDE") ? 23 :
                                                                                                                            cardIssuer.equalsIgnoreCase("XPONCARD") ? 27 :
                                                                                                                                    cardIssuer.equalsIgnoreCase("MULTICARD") ? 28 :
                                                                                                                                            cardIssuer.equalsIgnoreCase("UNIVERSAL PRESENTKORT") ? 29 :
                                                                                                                                                    cardIssuer.equalsIgnoreCase("RESURS BANK") ? 32 :
                                                                                                                                                            cardIssuer.equalsIgnoreCase("PAYEX GAVEKORT") ? 52 :
                                                                                                                                                                    cardIssuer.equalsIgnoreCase("GAVEKORT 1") ? 56 :
                                                                                                                                                                            cardIssuer.equalsIgnoreCase("KJEDEKORT 1") ? 70 :
                                                                                                                                                                                    cardIssuer.equalsIgnoreCase("COOP MASTERCARD") ? 81 :
                                                                                                                                                                                            cardIssuer.equalsIgnoreCase("TRUMF VISA") ? 55 :
                                                                                                                                                                                                    cardIssuer.equalsIgnoreCase("VISA PREPAID") ? 91 :
                                                                                                                                                                                                            998);

                            // The receipt text is added only when the terminal marks the customer
                            // copy as printable. Otherwise the empty string makes
                            // dispatchResponseResult skip both saving and printing.
                            StringBuilder sb = new StringBuilder();
                            if (response.getReceipt() != null && response.getReceipt().getCustomer() != null && response.getReceipt().getCustomer().getShouldPrint()) {
                                sb.append(response.getReceipt().getCustomer().getPlain());
                            }
                            dispatchResponseResult(tresponse, sb.toString());
                        }
                    });
        }
        return 1;
    }


    @Override
    public boolean isOpen() throws CardTerminalException {
        // Asks the main activity for its connection state, not this class's own isConnected, which
        // always returns true.
        return MainActivity.getInstance().isConnected();
    }

    @Override
    public int cancel(String operId) throws CardTerminalException {
        return 1;
    }

    @Override
    public int reversal(TerminalRequest terminalRequest) throws CardTerminalException {
        return 1;
    }

    @Override
    public int xreport(String operId) throws CardTerminalException {
        return 1;
    }

    @Override
    public int zreport(String operId) throws CardTerminalException {
        return 1;
    }


    @Override
    public int reconciliation(String operId) throws CardTerminalException {
        Observable.<ReconciliationResponse>create(subscriber -> {
            try {
                ReconciliationRequest request = new ReconciliationRequest();
                // The terminal is asked not to print. The merchant receipt it returns is posted as
                // a print event on success instead.
                request.setPrintReceipt(false);
                // The sales location comes from the POS_ID parameter, with an empty string sent
                // when it is not set.
                request.setSalesLocationId(DbAPI.Parameters.getString("POS_ID", ""));
                Response<ReconciliationResponse> response = client.getService().reconciliation(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    ReconciliationResponse reconciliationResponse = response.body();
                    // Same outcome handling as purchase, except that there is no special declined
                    // branch. Any other outcome is reported with the terminal's description.
                    if ("Approved".equals(reconciliationResponse.getTransactionOutcome())) {
                        subscriber.onNext(response.body());
                        subscriber.onCompleted();
                    } else if ("Cancelled".equals(reconciliationResponse.getTransactionOutcome())) {
                        subscriber.onError(new WorldlineException(reconciliationResponse.getTerminalResponse().getId(), reconciliationResponse.getTransactionOutcome()));
                    } else {
                        subscriber.onError(new WorldlineException(reconciliationResponse.getTerminalResponse().getId(), reconciliationResponse.getTerminalResponse().getDescription()));
                    }
                } else {
                    if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {//503
                        // A 503 is reported as "Terminal busy", matching the purchase path.
                        subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
                    } else {
                        JsonObject o = Json.fromJson(response.errorBody() != null ? response.errorBody().string() : null, JsonObject.class);
                        if (o != null) {
                            subscriber.onError(new WorldlineException(response.code(), o.get("description").getAsString()));
                        }
                    }
                }
            } catch (Exception e1) {
                // Exceptions from the call or from reading the body become the displayed error
                // message.
                subscriber.onError(e1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReconciliationResponse>() {
                    // No work is left after the approved response has been shown.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // notify the UI
                        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(e.getMessage()));
                    }

                    @Override
                    public void onNext(ReconciliationResponse response) {
                        // notify the UI
                        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(response.getTransactionOutcome()));

                        // Only the merchant copy is printed after reconciliation; the customer
                        // copy is not used here.
                        if (response.getReceipt() != null && response.getReceipt().getMerchant() != null) {
                            EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response).setPrintText(response.getReceipt().getMerchant().getPlain()));
                        }
                    }
                });
        return 1;
    }

    @Override
    public int refund(String operId, TerminalRequest terminalRequest) throws CardTerminalException {
        // Sets the shared operation and order fields that dispatchResponseResult reads when the
        // refund answers.
        this.currentOperationUUID = UUID.fromString(terminalRequest.getUuid());
        this.orderUuid = operId;

        long result;
        try {
            final ContentValues cv = terminalRequest.asContentValues();
            final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            // Refund requests go into the same TERMINAL_REQUEST table as purchases.
            result = db.insert("TERMINAL_REQUEST", null, cv);
        } catch (Exception e) {
            result = -1;
            L.e("Worldline", "refund -> Error on accessing DB", e);
        }

        //check if saving to DB has failed for some reason
        if (result < 0) {
            //result not ok
            throw new CardTerminalException("Error saving request to DB");

        } else {

            // notify the UI
            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText("Processing.."));
            // Same conversion as in purchase: an amount of 2500 becomes 25.00.
            BigDecimal bd = BigDecimal.valueOf(terminalRequest.getTotalAmount() / 100.00).setScale(2, RoundingMode.HALF_UP);

            Observable.<PaymentResponse>create(subscriber -> {
                try {

                    PaymentRequest paymentRequest = new PaymentRequest();
                    Amounts amount = new Amounts();
                    amount.setBase(bd.doubleValue());
                    amount.setCurrencySymbol(getCurrency().name());
                    paymentRequest.setAmounts(amount);

                    // Blocking call on the io thread. Outcome handling below mirrors purchase
                    // branch for branch.
                    Response<PaymentResponse> response = client.getService().refund(paymentRequest).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        PaymentResponse paymentResponse = response.body();
                        if ("Approved".equals(paymentResponse.getTransactionOutcome())) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        } else if ("Cancelled".equals(paymentResponse.getTransactionOutcome())) {
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTransactionOutcome()));
                        } else if ("Declined".equals(paymentResponse.getTransactionOutcome())) {
                            if (paymentResponse.getReceipt() != null
                                    && paymentResponse.getReceipt().getCustomer() != null
                                    && paymentResponse.getReceipt().getCustomer().getShouldPrint()) {
                                MainActivity.setPrintReceiptOnTerminal(true);
                                EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), paymentResponse.getTransactionOutcome()).setPrintText(paymentResponse.getReceipt().getCustomer().getPlain()));
                            }
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTransactionOutcome()));
                        } else {
                            subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTerminalResponse().getDescription()));
                        }
                    } else {
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {//503
                            subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
                        } else {
                            // Falls back to the HTTP status message when the error body is absent
                            // or does not parse, as in purchase.
                            JsonObject o = Json.fromJson(response.errorBody() != null ? response.errorBody().string() : null, JsonObject.class);
                            if (o != null) {
                                subscriber.onError(new WorldlineException(response.code(), o.get("description").getAsString()));
                            } else {
                                subscriber.onError(new WorldlineException(response.code(), response.message()));
                            }
                        }
                    }
                } catch (Exception e1) {
                    // Any exception is forwarded as the error, so onError below still dispatches a
                    // failed response.
                    subscriber.onError(e1);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PaymentResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // notify the UI
                            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText(e.getMessage()));

                            TerminalResponse tresponse = new TerminalResponse();
                            tresponse.setResult(2);
                            tresponse.setResultData(e.getMessage());
                            dispatchResponseResult(tresponse, null);
                        }

                        @Override
                        public void onNext(PaymentResponse response) {
                            // notify the UI
                            EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid())).setDisplayText(response.getTransactionOutcome()));

                            String cardIssuer = response.getCardProductName();
                            TerminalResponse tresponse = new TerminalResponse();
                            tresponse.setResult(0);
                            tresponse.setResultData(response.toString());
                            tresponse.setTimestamp(response.getTimestamp());
                            tresponse.setSessionNumber(response.getTransactionId());
                            // Converts the decimal total back to hundredths; for example, 25.00
                            // becomes 2500.
                            tresponse.setTotalAmount(Decimal.make(response.getAmounts().getTotal().doubleValue()).multiply(Decimal.HUNDRED).toInteger());
                            tresponse.setAcquirerMerchantID(response.getMerchant().getAcquirerId());
                            tresponse.setTerminalID(response.getTerminal().getId());
                            tresponse.setStanAuth(response.getApprovalCode());
                            tresponse.setTruncatedPan(response.getMaskedPan());
                            tresponse.setCardIssuerName(cardIssuer);
                            // Same product-name to issuer-id lookup as in purchase. Unlisted names
                            // get 998.
                            tresponse.setIssuerId(cardIssuer.equalsIgnoreCase("VISA") ? 3 :
                                    cardIssuer.equalsIgnoreCase("MASTERCARD") ? 4 :
                                            cardIssuer.equalsIgnoreCase("BANKAXEPT") ? 1 :
                                                    cardIssuer.equalsIgnoreCase("AMEX") ? 5 :
                                                            cardIssuer.equalsIgnoreCase("DINERS") ? 6 :
                                                                    cardIssuer.equalsIgnoreCase("JCB") ? 11 :
                                                                            cardIssuer.equalsIgnoreCase("TRUMF") ? 12 :
                                                                                    cardIssuer.equalsIgnoreCase("MAESTRO") ? 14 :
                                                                                            cardIssuer.equalsIgnoreCase("MORE AT LINDEX") ? 15 :
                                                                                                    cardIssuer.equalsIgnoreCase("IKANO") ? 16 :
                                                                                                            cardIssuer.equalsIgnoreCase("GAVEKORT SENTER") ? 22 :
                                                                                                                    cardIssuer.equalsIgnoreCase("GAVEKORT KJEDE") ? 23 :
                                                                                                                            cardIssuer.equalsIgnoreCase("XPONCARD") ? 27 :
                                                                                                                                    cardIssuer.equalsIgnoreCase("MULTICARD") ? 28 :
                                                                                                                                            cardIssuer.equalsIgnoreCase("UNIVERSAL PRESENTKORT") ? 29 :
                                                                                                                                                    cardIssuer.equalsIgnoreCase("RESURS BANK") ? 32 :
                                                                                                                                                            cardIssuer.equalsIgnoreCase("PAYEX GAVEKORT") ? 52 :
                                                                                                                                                                    cardIssuer.equalsIgnoreCase("GAVEKORT 1") ? 56 :
                                                                                                                                                                            cardIssuer.equalsIgnoreCase("KJEDEKORT 1") ? 70 :
                                                                                                                                                                                    cardIssuer.equalsIgnoreCase("COOP MASTERCARD") ? 81 :
                                                                                                                                                                                            cardIssuer.equalsIgnoreCase("TRUMF VISA") ? 55 :
                                                                                                                                                                                                    cardIssuer.equalsIgnoreCase("VISA PREPAID") ? 91 :
                                                                                                                                                                                                            998);

                            // As in purchase, the customer receipt is included only when the
                            // terminal marks it printable.
                            StringBuilder sb = new StringBuilder();
                            if (response.getReceipt() != null && response.getReceipt().getCustomer() != null && response.getReceipt().getCustomer().getShouldPrint()) {
                                sb.append(response.getReceipt().getCustomer().getPlain());
                            }
                            dispatchResponseResult(tresponse, sb.toString());
                        }
                    });
        }
        return 1;
    }

    @Override
    public boolean isInBankMode() {
        // Always false.
        return false;
    }

    @Override
    public int printLastCardPaymentTransaction(String operId) throws CardTerminalException {
        Observable.<PaymentResponse>create(subscriber -> {
            try {
                Response<PaymentResponse> response = client.getService().getLastPayment().execute();
                if (response.isSuccessful() && response.body() != null) {
                    PaymentResponse paymentResponse = response.body();
                    // Only an approved last payment is reprinted. Any other outcome is shown on
                    // the display as an error.
                    if ("Approved".equals(paymentResponse.getTransactionOutcome())) {
                        subscriber.onNext(response.body());
                        subscriber.onCompleted();
                    } else if ("Cancelled".equals(paymentResponse.getTransactionOutcome())) {
                        subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTransactionOutcome()));
                    } else {
                        subscriber.onError(new WorldlineException(paymentResponse.getTerminalResponse().getId(), paymentResponse.getTerminalResponse().getDescription()));
                    }
                } else {
                    if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {//503
                        // A 503 is shown as "Terminal busy".
                        subscriber.onError(new WorldlineException(response.code(), "Terminal busy"));
                    } else {
                        JsonObject o = Json.fromJson(response.errorBody() != null ? response.errorBody().string() : null, JsonObject.class);
                        if (o != null) {
                            subscriber.onError(new WorldlineException(response.code(), o.get("description").getAsString()));
                        }
                    }
                }
            } catch (Exception e1) {
                // Call and parsing exceptions are shown as the display text.
                subscriber.onError(e1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaymentResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // notify the UI
                        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(e.getMessage()));
                    }

                    @Override
                    public void onNext(PaymentResponse response) {
                        // notify the UI
                        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText(response.getTransactionOutcome()));

                        // Unlike purchase, this path ignores the should-print flag. Any customer
                        // receipt returned is posted for printing, because the caller asked for a
                        // reprint.
                        if (response.getReceipt() != null && response.getReceipt().getCustomer() != null) {
                            EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response).setPrintText(response.getReceipt().getCustomer().getPlain()));
                        }
                    }
                });
        return 1;
    }

    @Override
    public void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException {
    }

    @Override
    public int deposit(String operId, TerminalRequest terminalRequest, CardData cardData) throws CardTerminalException {
        return 1;
    }

    /**
     * Resolves the currency sent with purchase and refund requests. The DEFAULT_CURRENCY parameter
     * is read, defaulting to "NOK", trimmed so stray spaces do not break the lookup, and passed to
     * Currency.fromString. A value that does not resolve gives null, and NOK is used instead.
     */
    private Currency getCurrency() {
        Currency c = Currency.fromString(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim());
        if (c == null) {
            c = Currency.NOK;
        }
        return c;
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
