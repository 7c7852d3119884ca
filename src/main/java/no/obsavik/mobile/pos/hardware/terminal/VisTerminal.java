/*
 * Connects the point-of-sale card terminal interface to a payment SDK that reaches the terminal
 * over TCP/IP, with each terminal operation completing later through SDK callbacks. Construction
 * starts SDK setup on a background thread; a successful status callback logs in, and a successful
 * login starts a session. Purchase and refund save the request to the local database, start the
 * SDK call on an RxJava io thread and return at once. The outcome arrives in the payment-completed
 * callback, which builds a TerminalResponse and hands it to dispatchResponseResult to be stored
 * and posted as events. The inBankMode, currentOperationUUID, orderUuid and lastPayment fields
 * carry state between the starting calls and those callbacks.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solralio.payment_sdk.AuthorizationResult;
import com.solralio.payment_sdk.CommerceListenerAdapter;
import com.solralio.payment_sdk.Decimal;
import com.solralio.payment_sdk.LoginCredentials;
import com.solralio.payment_sdk.Payment;
import com.solralio.payment_sdk.PaymentCompletedEvent;
import com.solralio.payment_sdk.PaymentSdk;
import com.solralio.payment_sdk.PrintEvent;
import com.solralio.payment_sdk.Receipt;
import com.solralio.payment_sdk.ReceiptType;
import com.solralio.payment_sdk.ReconciliationEvent;
import com.solralio.payment_sdk.Transaction;
import com.solralio.payment_sdk.TransactionEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.ReceiptHelper;
import no.obsavik.mobile.pos.util.UUIDUtil;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Card terminal whose purchase, refund, cancel, reconciliation and reprint calls start SDK work
 * asynchronously and report 1 right away. Results reach the POS only as events posted from
 * dispatchResponseResult.
 */
public class VisTerminal extends CardTerminal {

    /**
     * Assigned only inside the background task started by init, so every other method relies on
     * that task having finished first.
     */
    private PaymentSdk paymentSdk;

    /**
     * True while a purchase, refund or cancel is in flight. purchase and refund refuse to start
     * while it is set, and any transaction or payment-completed callback clears it.
     */
    private boolean inBankMode = false;

    // UUID of the current request
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();

    // order the current card payment belongs to
    private String orderUuid;

    /**
     * Read once from the config's connection properties and passed to the SDK as the device
     * address during init.
     */
    private final String ipAddress;

    public VisTerminal(CardTerminalConfig config) {
        super(config);
        orderUuid = null;
        lastPayment = null;
        // Terminal type code kept as given.
        terminalType = 5;
        ipAddress = config.getConnectionProperties().get(CardTerminalProperty.IP);
        L.d("ipAddress = " + ipAddress);

        // Runs last so that ipAddress is already set when the background task reads it.
        init();
    }

    /**
     * Needs the Context from MainActivity.getInstance(); the SDK is created and configured off the
     * main thread, and setup continues in handleStatus once the SDK reports back.
     */
    @SuppressLint("StaticFieldLeak")
    private void init() {
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                paymentSdk = PaymentSdk.create(params[0]);

                HashMap<String, String> configuration = new HashMap<>();
                // Connects by TCP/IP to the address from the terminal config; the same adapter
                // registered here is removed again in close.
                configuration.put("DEVICE_CONNECTION_TYPE_KEY", "tcpip");
                configuration.put("DEVICE_ADDRESS_KEY", ipAddress);
                paymentSdk.initializeFromValues(mCommerceListenerAdapter, configuration);
                return null;
            }
        }.execute(MainActivity.getInstance());
    }

    private String userId, password, shiftNumber, merchantId;

    /**
     * Receives every SDK callback and drives the sequence: status leads to login, login leads to
     * session start, and a completed payment leads to the POS response.
     */
    private final CommerceListenerAdapter mCommerceListenerAdapter = new CommerceListenerAdapter() {

        @Override
        public void handleStatus(com.solralio.payment_sdk.Status status) {
            printStatus(status, "handleStatus");

            // Status 0 means the SDK reached the terminal, so login goes ahead with the stored
            // credential fields; any other status only shows a short toast and nothing retries.
            if (status.getStatus() == 0) {
                LoginCredentials loginCredentials = LoginCredentials.createWith2(userId, password, shiftNumber, merchantId);
                paymentSdk.getTransactionManager().loginWithCredentials(loginCredentials);
            }
            else {
                Toast.makeText(MainActivity.getInstance(), "Terminal not connected", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleTransactionEvent(TransactionEvent transactionEvent) {
            L.d("handleTransactionEvent type = " + transactionEvent.getType() + "  status = " + transactionEvent.getStatus());

            // Only a successful login starts a session; a failed login shows a toast and leaves
            // the terminal without a session.
            if ("LOGIN_COMPLETED".equals(transactionEvent.getType())) {
                if (transactionEvent.getStatus() == 0) {
                    L.d("Login is complete");

                    Transaction transaction = Transaction.create();
                    boolean sent = paymentSdk.getTransactionManager().startSession2(transaction);
                    if (sent) {
                        L.d("Session start was sent successfully");
                    }
                    else {
                        L.d("Session start failed to send");
                    }
                }
                else {
                    L.d("Terminal authorization failed");
                    Toast.makeText(MainActivity.getInstance(), "Terminal authorization failed", Toast.LENGTH_SHORT).show();
                }
            }

            if ("SESSION_STARTED".equals(transactionEvent.getType())) {
                L.d("Session is started");
            }

            // Cleared after every transaction event, whatever its type or status, so the next
            // purchase or refund is accepted.
            inBankMode = false;
        }

        @Override
        public void handlePaymentCompletedEvent(PaymentCompletedEvent paymentCompletedEvent) {
            L.d("handlePaymentCompletedEvent type = "
                    + paymentCompletedEvent.getType() + "  status = " + paymentCompletedEvent.getStatus());

            // Events of any other type are only logged; the busy flag is still cleared below.
            if ("TRANSACTION_PAYMENT_COMPLETED".equals(paymentCompletedEvent.getType())) {

                Payment payment = paymentCompletedEvent.getPayment();
                int status = paymentCompletedEvent.getStatus();

                // Approved only when the event status is 0 and the card was authorised; any other
                // combination goes to the failure branch with result 2.
                boolean approved = status == 0 && payment.getAuthResult() == AuthorizationResult.AUTHORIZED;
                TerminalResponse response = new TerminalResponse();

                if (approved) {
                    // Date only, no time of day: a payment on the 5th of March 2024 gives the
                    // timestamp 20240305.
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Transaction transaction = paymentCompletedEvent.getTransaction();
                    Payment thePayment = paymentCompletedEvent.getPayment();
                    String json = Json.toJson(transaction);
                    String paymentBrand = thePayment.getCardInformation().getPaymentBrand();
                    L.d("Transaction = " + json);
                    L.d("Payment = " + thePayment);
                    // Kept so printLastCardPaymentTransaction can reprint this payment's customer
                    // receipt; a declined payment leaves the previous value in place.
                    lastPayment = thePayment;

                    // Maps the card brand name, compared without regard to case, to a numeric
                    // issuer id stored on the response. Every brand not listed falls through to
                    // 998, and the first entry gives the same value as the starting default.
                    int issuerId = 1;
                    if (paymentBrand.equalsIgnoreCase("VISA")) {
                        issuerId = 3;
                    }
                    else if (paymentBrand.equalsIgnoreCase("MASTERCARD")) {
                        issuerId = 4;
                    }
                    else if (paymentBrand.equalsIgnoreCase("BANKAXEPT")) {
                        issuerId = 1;
                    }
                    else if (paymentBrand.equalsIgnoreCase("AMEX")) {
                        issuerId = 5;
                    }
                    else if (paymentBrand.equalsIgnoreCase("DINERS")) {
                        issuerId = 6;
                    }
                    else if (paymentBrand.equalsIgnoreCase("JCB")) {
                        issuerId = 11;
                    }
                    else if (paymentBrand.equalsIgnoreCase("TRUMF")) {
                        issuerId = 12;
                    }
                    else if (paymentBrand.equalsIgnoreCase("MAESTRO")) {
                        issuerId = 14;
                    }
                    else if (paymentBrand.equalsIgnoreCase("MORE AT LINDEX")) {
                        issuerId = 15;
                    }
                    else if (paymentBrand.equalsIgnoreCase("IKANO")) {
                        issuerId = 16;
                    }
                    else if (paymentBrand.equalsIgnoreCase("GAVEKORT SENTER")) {
                        issuerId = 22;
                    }
                    else if (paymentBrand.equalsIgnoreCase("GAVEKORT KJEDE")) {
                        issuerId = 23;
                    }
                    else if (paymentBrand.equalsIgnoreCase("XPONCARD")) {
                        issuerId = 27;
                    }
                    else if (paymentBrand.equalsIgnoreCase("MULTICARD")) {
                        issuerId = 28;
                    }
                    else if (paymentBrand.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) {
                        issuerId = 29;
                    }
                    else if (paymentBrand.equalsIgnoreCase("RESURS BANK")) {
                        issuerId = 32;
                    }
                    else if (paymentBrand.equalsIgnoreCase("PAYEX GAVEKORT")) {
                        issuerId = 52;
                    }
                    else if (paymentBrand.equalsIgnoreCase("GAVEKORT 1")) {
                        issuerId = 56;
                    }
                    else if (paymentBrand.equalsIgnoreCase("KJEDEKORT 1")) {
                        issuerId = 70;
                    }
                    else if (paymentBrand.equalsIgnoreCase("COOP MASTERCARD")) {
                        issuerId = 81;
                    }
                    else if (paymentBrand.equalsIgnoreCase("TRUMF VISA")) {
                        issuerId = 55;
                    }
                    else if (paymentBrand.equalsIgnoreCase("VISA PREPAID")) {
                        issuerId = 91;
                    }
                    else { // OTHER
                        issuerId = 998;
                    }

                    // Result 0 marks success for dispatchResponseResult; the UUID set here is set
                    // again there from the same field.
                    response.setResult(0);
                    response.setUuid(currentOperationUUID.toString());
                    response.setResultData(json);
                    response.setTimestamp(dateFormat.format(new Date()));
                    response.setSessionNumber(transaction.getTransactionId());
                    // Converts the transaction amount to minor units: 123.45 times 100.0 gives
                    // 12345.000, and intValue keeps 12345 while dropping any further fraction.
                    response.setTotalAmount(transaction.getAmount().toBigDecimal().multiply(BigDecimal.valueOf(100.0)).intValue());
                    response.setAcquirerMerchantID(transaction.getAcquirerMerchantId());
                    response.setCardIssuerName(paymentBrand);
                    response.setApplicationTransactionCounter(currentOperationUUID.toString());
                    response.setIssuerId(issuerId);

                    // Joins the plain text of every CUSTOMER receipt on the payment; other receipt
                    // types are skipped, and no receipts leaves the print text empty.
                    StringBuilder builder = new StringBuilder();
                    if (payment.getReceipts() != null) {
                        HashMap<ReceiptType, Receipt> receipts = payment.getReceipts();
                        for (ReceiptType key : receipts.keySet()) {
                            if (key == ReceiptType.CUSTOMER) {
                                Receipt receipt = receipts.get(key);
                                if (receipt != null) {
                                    builder.append(receipt.getAsPlainText());
                                }
                            }
                        }
                    }

                    dispatchResponseResult(response, builder.toString());
                }
                else {
                    // Result 2 is the failure code, with the SDK message as result data; the empty
                    // print text means no receipt is saved or printed.
                    response.setResult(2);
                    response.setResultData(paymentCompletedEvent.getMessage());
                    dispatchResponseResult(response, "");
                }
            }
            // Cleared for every payment-completed event, including types that build no response.
            inBankMode = false;
        }

        // Only logs the reconciliation outcome and its plain-text report; nothing is stored or
        // posted to the POS.
        @Override public void handleReconciliationEvent(ReconciliationEvent reconciliationEvent) {
            L.d("handleReconciliationEvent type = "
                    + reconciliationEvent.getType() + "  status = " + reconciliationEvent.getStatus()
                    + "  message = " + reconciliationEvent.getMessage());
            L.d("event.getReport() = " + reconciliationEvent.getReport());

            if (reconciliationEvent.getReport() != null) {
                String report = reconciliationEvent.getReport().getAsPlainText();
                L.d(report);
            }
        }

        // Logs only the customer receipt text from print events; nothing reaches the POS from
        // here.
        @Override
        public void handlePrintEvent(PrintEvent printEvent) {
            L.d("handlePrintEvent type = " + printEvent.getType() + "  status = " + printEvent.getStatus()
                    + "  message = " + printEvent.getMessage());

            L.d("event.getReceipts() = " + printEvent.getReceipts());

            HashMap<ReceiptType, Receipt> receipts = printEvent.getReceipts();
            for (ReceiptType key : receipts.keySet()) {
                if (key == ReceiptType.CUSTOMER) {
                    Receipt receipt = receipts.get(key);
                    if (receipt != null) {
                        L.d(receipt.getAsPlainText());
                    }
                }
            }
        }
    };

    /**
     * Opening needs no work here because the connection is set up at construction; 1 is returned
     * unconditionally.
     */
    @Override
    public int open() throws CardTerminalException {
        return 1;
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        return true;
    }

    /**
     * Logout and listener removal run on a background task, so 1 is returned before either has
     * finished. After removal the adapter gets no further callbacks.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public int close() throws CardTerminalException {
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                paymentSdk.getTransactionManager().logout();
                paymentSdk.removeListener(mCommerceListenerAdapter);
                return null;
            }
        }.execute(MainActivity.getInstance());
        return 1;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Has no body, so nothing is tested or reconnected.
     */
    @Override
    public void testConnectionAndReconnectIfLost(String printText) throws CardTerminalException {
    }

    /**
     * Method called when terminal operation has been finished in bank
     *
     * @param response Response from bank
     */
    private void dispatchResponseResult(TerminalResponse response, String printText) {
        // Any exception below is logged by the outer catch, and in that case no event reaches the
        // POS.
        try {
            // Ties the response to the request that started the operation, so subscribers can
            // match it by UUID.
            if (currentOperationUUID != null) response.setUuid(this.currentOperationUUID.toString());

            // save the response in the local database
            if (currentOperationUUID != null) {
                // A failed database write is logged and does not stop the events below from being
                // posted.
                try {
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_RESPONSE", null, response.asContentValues());
                }
                catch (Exception exc) {
                    L.e("VisTerminal", "LocalMode -> Error on accessing DB", exc);
                }
            }

            // Any non-zero result, whether a declined payment or an operation that never reached
            // the terminal, is posted as a failure event.
            if (response.getResult() != 0) {
                // transaction failed
                CardTerminalTransactionEvent evt = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response);
                evt.setTerminalResponse(response);
                EventBus.getInstance().postSticky(evt);
                // Cleared in both branches so a receipt from a later operation can't be saved
                // under this order.
                orderUuid = null;
            }
            else {
                // transaction completed
                if(printText != null && printText.trim().length() > 0) {
                    // save the receipt for the order and attach it to the active order if it matches
                    if (orderUuid != null && ReceiptHelper.canPrint(printText)) {
                        // The receipt is formatted, saved and tied to the order only when an
                        // orderUuid was recorded by purchase or refund and ReceiptHelper accepts
                        // the text; the print event below is posted either way.
                        printText = ReceiptHelper.formatPrint(printText);
                        no.obsavik.mobile.pos.data.Receipt receipt = DbAPI.saveReceipt(orderUuid, printText);
                        if (Cart.INSTANCE.hasActiveOrder() && receipt.getUuid().equals(Cart.INSTANCE.getOrder().getUuid())) {
                            Cart.INSTANCE.getOrder().addReceipt(receipt);
                        }
                    }

                    // transaction has a receipt so it can be printed
                    EventBus.getInstance().postSticky(
                            new CardTerminalPrintTextEvent(getConfig().getUuid(), response)
                                    .setPrintText(printText).setRequestUuid(currentOperationUUID.toString())
                    );
                }

                // The complete event is posted after the print event, so subscribers receive the
                // receipt text before the completion.
                CardTerminalTransactionEvent evt = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response);
                evt.setTerminalResponse(response);
                EventBus.getInstance().postSticky(evt);
                orderUuid = null;
            }
        }
        catch (Exception exc) {
            L.e("VisTerminal", "dispatchEvent error", exc);
        }
    }

    /**
     * Set only by an approved payment in handlePaymentCompletedEvent, and read by
     * printLastCardPaymentTransaction.
     */
    private Payment lastPayment = null;

    /**
     * Returns 0 without contacting the terminal; the same holds for zreport and reversal.
     */
    @Override
    public int xreport(String cashierId) throws CardTerminalException {
        return 0;
    }

    @Override
    public int zreport(String cashierId) throws CardTerminalException {
        return 0;
    }

    @Override
    public int reconciliation(String cashierId) throws CardTerminalException {
        // Reconciliation runs on an io thread and 1 is returned before it ends; the status and any
        // error are only logged, and the report arrives through handleReconciliationEvent.
        Observable<com.solralio.payment_sdk.Status> observable = Observable.create(emitter -> {
            try {
                com.solralio.payment_sdk.Status status = paymentSdk.getTransactionManager().getReportManager().reconcileWithAcquirers(null);
                printStatus(status, "reconciliation");
                emitter.onNext(status);
                emitter.onCompleted();
            }
            catch (Exception exc) {
                emitter.onError(exc);
            }
        });

        // The SDK call runs on an io thread, and results are observed on the Android main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.solralio.payment_sdk.Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(com.solralio.payment_sdk.Status status) {
                    }
                });

        return 1;
    }

    @Override
    public int printLastCardPaymentTransaction(String cashierId) throws CardTerminalException {
        // With no approved payment yet in this instance, nothing is requested and 1 is still
        // returned.
        if (lastPayment != null) {
            Observable<com.solralio.payment_sdk.Status> observable = Observable.create(emitter -> {
                try {
                    // Asks the SDK to reprint the CUSTOMER receipt of the stored payment; the
                    // returned status is only logged.
                    com.solralio.payment_sdk.Status status = paymentSdk.getTransactionManager().reprintReceipt(lastPayment, ReceiptType.CUSTOMER, null, null);
                    printStatus(status, "Print Last Receipt");
                    emitter.onNext(status);
                    emitter.onCompleted();
                }
                catch (Exception exc) {
                    emitter.onError(exc);
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<com.solralio.payment_sdk.Status>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e);
                        }

                        @Override
                        public void onNext(com.solralio.payment_sdk.Status status) {
                        }
                    });
        }

        return 1;
    }

    @Override
    public int reversal(TerminalRequest request) throws CardTerminalException {
        return 0;
    }

    @Override
    public int cancel(String cashierId) throws CardTerminalException {
        // The abort runs on an io thread and 1 is returned before it completes. The busy flag is
        // set only for the duration of the abort call itself.
        Observable<com.solralio.payment_sdk.Status> observable = Observable.create(emitter -> {
            try {
                inBankMode = true; // operation is in progress
                com.solralio.payment_sdk.Status status = paymentSdk.getTransactionManager().abort();
                printStatus(status, "Cancel");
                // Cleared right after abort returns, without waiting for a callback; an exception
                // from abort skips this line and goes to onError.
                inBankMode = false;
                emitter.onNext(status);
                emitter.onCompleted();
            }
            catch (Exception exc) {
                emitter.onError(exc);
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.solralio.payment_sdk.Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(com.solralio.payment_sdk.Status status) {
                    }
                });

        return 1;
    }

    @Override
    public int purchase(String cashierId, TerminalRequest terminalRequest) throws CardTerminalException {
        // Checked on the calling thread before any work is scheduled, so a second purchase or
        // refund while one is pending throws straight away.
        if (inBankMode) throw new CardTerminalException("Terminal is not ready");
        Observable<com.solralio.payment_sdk.Status> observable = Observable.create(emitter -> {
            try {
                // Set before the SDK call and cleared by a later SDK callback, or by notSent if
                // the payment never reaches the terminal.
                inBankMode = true;
                // Throws IllegalArgumentException if the request UUID is not in UUID form; the
                // error ends the operation through notSent.
                currentOperationUUID = UUID.fromString(terminalRequest.getUuid());
                // Stores the cashierId argument as orderUuid; dispatchResponseResult saves the
                // receipt under that value.
                currentTerminalRequest = terminalRequest;
                orderUuid = cashierId;

                // saving to local database
                long requestId = -1;
                try {
                    requestId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_REQUEST", null, terminalRequest.asContentValues());
                } catch(Exception exc) {
                    L.e("VisTerminal", "purchase -> Error on accessing DB", exc);
                }
        
                // SQLite insert returns -1 on failure, and the catch above leaves requestId at -1,
                // so an unsaved request stops the purchase here and ends it through notSent.
                if(requestId < 0) {
                throw new CardTerminalException("Error saving request to DB");
                }
                
                // Converts minor units to an amount with two decimals: a total of 12345 becomes
                // 123.45, and 5 becomes 0.05.
                BigDecimal bigDecAmount = BigDecimal.valueOf(terminalRequest.getTotalAmount() / 100.0).setScale(2, RoundingMode.HALF_UP);
                L.d("Purchase amount = " + bigDecAmount.toPlainString());
                Payment payment = Payment.create();
                payment.getRequestedAmounts().setTotal(Decimal.valueOf(bigDecAmount));
                com.solralio.payment_sdk.Status status = paymentSdk.getTransactionManager().startPayment(payment);
                printStatus(status, "Purchase");
                // A non-zero start status means the payment never started; throwing sends it
                // through notSent so the flag is cleared and the POS gets a failure response.
                if (status.getStatus() != 0) throw new CardTerminalException(status.getMessage());
                emitter.onNext(status);
                emitter.onCompleted();
            }
            catch (Exception exc) {
                // notSent clears the busy flag and posts the failure before the error is only
                // logged by the subscriber below.
                notSent(exc);
                emitter.onError(exc);
            }
        });

        // Work runs on an io thread; the subscriber only logs errors, and the real outcome reaches
        // the POS through the SDK callbacks or notSent.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.solralio.payment_sdk.Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(com.solralio.payment_sdk.Status status) {
                    }
                });

        return 1;
    }

    @Override
    public int refund(String cashierId, TerminalRequest terminalRequest) throws CardTerminalException {
        // Shares the purchase rule: throws on the calling thread while another operation is still
        // pending.
        if (inBankMode) throw new CardTerminalException("Terminal is not ready");
        Observable<com.solralio.payment_sdk.Status> observable = Observable.create(emitter -> {
            try {
                // Same single-operation rule and flag handling as purchase.
                inBankMode = true;
                // A request UUID that is not in UUID form throws here and ends the refund through
                // notSent.
                currentOperationUUID = UUID.fromString(terminalRequest.getUuid());
                currentTerminalRequest = terminalRequest;
                orderUuid = cashierId;

                // saving to local database
                long requestId = -1;
                try {
                    requestId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_REQUEST", null, terminalRequest.asContentValues());
                } catch(Exception exc) {
                    L.e("VisTerminal", "refund -> Error on accessing DB", exc);
                }
        
                // An unsaved request stops the refund before the SDK is called, with the same
                // failure path as purchase.
                if(requestId < 0) {
                    throw new CardTerminalException("Error saving request to DB");
                }
                
                // Same minor-unit conversion as purchase: 2500 becomes 25.00.
                BigDecimal bigDecAmount = BigDecimal.valueOf(terminalRequest.getTotalAmount() / 100.0).setScale(2, RoundingMode.HALF_UP);
                L.d("Refund amount = " + bigDecAmount.toPlainString());
                Payment payment = Payment.create();
                payment.getRequestedAmounts().setTotal(Decimal.valueOf(bigDecAmount));
                // A non-zero status from the refund call throws below and reaches the POS as a
                // failure response.
                com.solralio.payment_sdk.Status status = paymentSdk.getTransactionManager().processRefund(payment);
                printStatus(status, "Refund");
                if (status.getStatus() != 0) throw new CardTerminalException(status.getMessage());
                emitter.onNext(status);
                emitter.onCompleted();
            }
            catch (Exception exc) {
                notSent(exc);
                emitter.onError(exc);
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.solralio.payment_sdk.Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(com.solralio.payment_sdk.Status status) {
                    }
                });

        return 1;
    }

    /** Ends an operation that never reached the terminal: it is not busy and the POS gets a failure. */
    private void notSent(Exception exc) {
        inBankMode = false;
        TerminalResponse response = new TerminalResponse();
        // Uses the same failure code 2 as a declined payment, with the exception message as result
        // data, so the POS treats both alike.
        response.setResult(2);
        response.setResultData(exc.getMessage());
        // The empty print text means no receipt is saved or printed for the failed operation.
        dispatchResponseResult(response, "");
    }

    @Override
    public boolean isInBankMode() {
        return inBankMode;
    }

    /**
     * Logs each field of an SDK status under a heading naming the operation; it only writes to the
     * log and never changes state.
     */
    private void printStatus(com.solralio.payment_sdk.Status status, String operation) {
        L.d("================ " + operation + " ===================");
        L.d("status.getStatus() = " + status.getStatus());
        L.d("status.getMessage() = " + status.getMessage());
        L.d("status.getType() = " + status.getType());
        L.d("status.getSessionId() = " + status.getSessionId());
    }
}
