/*
 * Drives a network-attached card payment terminal through its client library, turning the
 * point-of-sale purchase, refund, reversal and cancel requests into library calls, and turning the
 * library's answers into TerminalResponse records and event-bus events. Each operation first saves
 * its request in the TERMINAL_REQUEST table. It then runs the blocking library call on an RxJava
 * io thread and handles the result on the Android main thread, where dispatchResponseResult stores
 * it in TERMINAL_RESPONSE and posts a sticky complete or failed event. The inner callback object
 * sends terminal display text and cardholder receipts back into the app, and keeps the last
 * receipt so the response handlers can derive an issuer id from the card name. The inBankMode and
 * connected flags are shared by the background steps, the main-thread handlers and the callbacks,
 * and they decide whether an operation may start and whether it must connect first.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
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
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.Currency;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.galdavel.epas.connections.classes.EpasClient;
import se.galdavel.epas.connections.classes.ReceiptData;
import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.IClientApp;
import se.galdavel.epas.utils.export.Globals;
import se.galdavel.epas.utils.export.IPEndPoint;
import se.galdavel.epas.utils.export.Pair;

/**
 * Only purchase, refund, reversal, cancel, close, closeTerminal and the connection helpers contact
 * the terminal. The report, print, open and connection-test overrides return 1 or do nothing,
 * without calling the library.
 */
public class GaldavelEpasTerminal extends CardTerminal {
    /**
     * Created by initialize, which the constructor runs, so the operations use it without a null
     * check. Only close and closeTerminal guard against null.
     */
    private EpasClient terminal = null;
    private ApiDefinitions apiDefinitions;
    /**
     * True while a library call is running. Each operation sets it before its call and clears it
     * after the call returns. connect sets it for the length of the connection attempt, so a
     * purchase, refund or reversal started meanwhile throws "Terminal is not ready".
     */
    private boolean inBankMode = false;
    /**
     * The last receipt delivered to PrintReceipt. The purchase and refund handlers read the card
     * name from it, but only when its transaction reference equals the response's reference.
     * dispatchResponseResult clears it.
     */
    private ReceiptData receipt = null;
    /**
     * Starts as a fresh time-based UUID and is replaced by each operation's request UUID.
     * dispatchResponseResult stamps this value onto every response it stores and posts.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    /**
     * The order that cardholder receipts are saved against. PrintReceipt saves nothing while it is
     * null, and dispatchResponseResult resets it after every response.
     */
    private String orderUuid = null;
    /**
     * Fixed port paired with ipAddress when connectNetwork builds the terminal endpoint.
     */
    private final int port = 3000;
    private final String ipAddress;
    private final String terminalId;
    /**
     * Set true only in connect's main-thread onNext, and set false when the library reports a lost
     * link. While it is false, each operation calls connectTerminal before doing its work.
     */
    private boolean connected = false;
    /** The operator's answer to the signature check (GaldavelTerminalSignatureDialog). */
    private boolean signatureVerified = false;

    /**
     * The IP property supplies the terminal address and the ADDITIONAL property supplies the
     * terminal id used at login. The constructor returns before the connection exists, because
     * connect only schedules the work on a background thread.
     */
    public GaldavelEpasTerminal(CardTerminalConfig config) {
        super(config);
        terminalType = 7;

        this.ipAddress = config.getConnectionProperties().get(CardTerminalProperty.IP);
        this.terminalId = config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL);
        // Must come before connect, which needs both the client and apiDefinitions that initialize
        // creates.
        initialize();
        connect();
    }
    
    public void setSignatureVerified(boolean signatureVerified) {
        this.signatureVerified = signatureVerified;
    }

    /**
     * Returns 1 at once. The real outcome arrives later as an event from dispatchResponseResult. A
     * failure on the background thread, such as a failed connect, a failed DB insert or a bad
     * UUID, goes to onError instead: that path logs, closes the terminal and posts no transaction
     * event.
     */
    @Override
    public int purchase(String order, final TerminalRequest request) throws CardTerminalException {
        L.d("Purchase inBankMode = " + inBankMode);
        L.d("Purchase connected = " + connected);
        // This check runs on the caller's thread, so a second operation is refused only once the
        // first one's background step has set inBankMode.
        if (inBankMode) {
            throw new CardTerminalException("Terminal is not ready");
        }
        Observable.create((Observable.OnSubscribe<Pair<ApiDefinitions.ApiResult, TransactionResponse>>) subscriber -> {
            try {
                if (!connected) {
                    L.d("Purchase connectTerminal");
                    connectTerminal();
                }
                inBankMode = true;
                // UUID.fromString throws IllegalArgumentException when the request UUID is not in
                // standard form, which routes the whole purchase to onError.
                currentOperationUUID = UUID.fromString(request.getUuid());
                currentTerminalRequest = request;
                orderUuid = order;

                long cartId = -1;
                try {
                    // The insert returns -1 when the row cannot be written, and an exception
                    // leaves cartId at -1 too. Either way the check below aborts before the
                    // terminal is charged.
                    cartId = ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_REQUEST", null, request.asContentValues());
                } catch (Exception e) {
                    L.e("GaldavelEpasTerminal", "purchase -> Error on accessing DB", e);
                }

                if (cartId < 0) {
                    throw new CardTerminalException("Error saving request to DB");
                }
                Pair<ApiDefinitions.ApiResult, TransactionResponse> purchaseResponse;
                // Request amounts are in minor units and the library takes decimals. For example,
                // transfer type 51 with total 12500 and purchase part 10000 sends 100.0 as the
                // purchase and 25.0 as the cashback. Any other request, such as a total of 12500,
                // sends only 125.0.
                if (request.getTransferType() == 51 && request.getTotalPurchaseAmount() > 0) {
                    //  Purchase with cashback (purchase amount and cashback amount are provided)
                    purchaseResponse = terminal.purchase(apiDefinitions.new PurchaseTransactionAmounts(
                            request.getTotalPurchaseAmount() / 100.0,
                            (request.getTotalAmount() - request.getTotalPurchaseAmount()) / 100.0,
                            null));
                } else {
                    //  Sale with no cashback (only transaction amount is provided)
                    purchaseResponse = terminal.purchase(apiDefinitions.new PurchaseTransactionAmounts(
                            request.getTotalAmount() / 100.0));
                }
                // Cleared before emitting, so a new operation may start as soon as the main-thread
                // handler runs.
                inBankMode = false;
                subscriber.onNext(purchaseResponse);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<ApiDefinitions.ApiResult, TransactionResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeTerminal();
                        L.e(e);
                    }

                    @Override
                    public void onNext(Pair<ApiDefinitions.ApiResult, TransactionResponse> response) {
                        L.d("Purchase TransactionResponse = " + response);
                        // A null pair is only logged and nothing is dispatched, so listeners get
                        // no event for this request.
                        if (response != null) {
                            L.d("Purchase TransactionResponse json = " + Json.toJson(response));
                            DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            no.obsavik.mobile.pos.hardware.terminal.TerminalResponse terminalResponse = new no.obsavik.mobile.pos.hardware.terminal.TerminalResponse();
                            // Result 0 needs both an OK API result and an approved transaction.
                            // Every other combination, including an OK result with a declined
                            // transaction, becomes result 2, which dispatchResponseResult turns
                            // into a failed event.
                            if (response.getKey() == ApiDefinitions.ApiResult.OK && response.getValue() != null && response.getValue().isApproved()) {
                                terminalResponse.setResult(0);
                            } else {
                                terminalResponse.setResult(2);
                            }
                            TransactionResponse tr = response.getValue();
                            terminalResponse.setUuid(request.getUuid());
                            terminalResponse.setResultData(tr.toString());
                            // The timestamp keeps only the local calendar date in yyyyMMdd form,
                            // with no time of day.
                            terminalResponse.setTimestamp(sdf.format(new Date()));
                            // Purchase stores the transaction reference as the application
                            // transaction counter, while refund and reversal store it as the
                            // session number.
                            terminalResponse.setApplicationTransactionCounter(tr.getTransactionReference());
                            // Converts the decimal final amount back to minor units; for example
                            // 125.0 becomes 12500.
                            terminalResponse.setTotalAmount(Decimal.make(tr.getFinalAmount()).multiply(Decimal.HUNDRED).toInteger());

                            // 998 stays when there is no receipt, when the receipt's reference
                            // differs from this transaction, when the card name is blank, or when
                            // the name matches none of the listed names.
                            int issuerId = 998;
                            // Matching on the transaction reference stops a receipt left over from
                            // an earlier transaction from setting this one's issuer.
                            if (receipt != null && receipt.mTransaction != null && receipt.mTransaction.mReference.equals(tr.getTransactionReference()) && receipt.mCard != null && StringUtils.isNotBlank(receipt.mCard.mCardName)) {
                                // Each branch compares the whole name, so a name that only
                                // contains a listed name, such as "TRUMF VISA" containing "VISA",
                                // reaches its own branch and not the shorter one.
                                String cardName = receipt.mCard.mCardName.toUpperCase();
                                if (cardName.equalsIgnoreCase("VISA")) {
                                    issuerId = 3;
                                } else if (cardName.equalsIgnoreCase("MASTERCARD")) {
                                    issuerId = 4;
                                } else if (cardName.equalsIgnoreCase("BANKAXEPT")) {
                                    issuerId = 1;
                                } else if (cardName.equalsIgnoreCase("AMEX")) {
                                    issuerId = 5;
                                } else if (cardName.equalsIgnoreCase("DINERS")) {
                                    issuerId = 6;
                                } else if (cardName.equalsIgnoreCase("JCB")) {
                                    issuerId = 11;
                                } else if (cardName.equalsIgnoreCase("TRUMF")) {
                                    issuerId = 12;
                                } else if (cardName.equalsIgnoreCase("MAESTRO")) {
                                    issuerId = 14;
                                } else if (cardName.equalsIgnoreCase("MORE AT LINDEX")) {
                                    issuerId = 15;
                                } else if (cardName.equalsIgnoreCase("IKANO")) {
                                    issuerId = 16;
                                } else if (cardName.equalsIgnoreCase("GAVEKORT SENTER")) {
                                    issuerId = 22;
                                } else if (cardName.equalsIgnoreCase("GAVEKORT KJEDE")) {
                                    issuerId = 23;
                                } else if (cardName.equalsIgnoreCase("XPONCARD")) {
                                    issuerId = 27;
                                } else if (cardName.equalsIgnoreCase("MULTICARD")) {
                                    issuerId = 28;
                                } else if (cardName.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) {
                                    issuerId = 29;
                                } else if (cardName.equalsIgnoreCase("RESURS BANK")) {
                                    issuerId = 32;
                                } else if (cardName.equalsIgnoreCase("PAYEX GAVEKORT")) {
                                    issuerId = 52;
                                } else if (cardName.equalsIgnoreCase("GAVEKORT 1")) {
                                    issuerId = 56;
                                } else if (cardName.equalsIgnoreCase("KJEDEKORT 1")) {
                                    issuerId = 70;
                                } else if (cardName.equalsIgnoreCase("COOP MASTERCARD")) {
                                    issuerId = 81;
                                } else if (cardName.equalsIgnoreCase("TRUMF VISA")) {
                                    issuerId = 55;
                                } else if (cardName.equalsIgnoreCase("VISA PREPAID")) {
                                    issuerId = 91;
                                }
                            }
                            terminalResponse.setIssuerId(issuerId);
                            // Also stores the response and clears receipt and orderUuid, so the
                            // next operation starts without them.
                            dispatchResponseResult(terminalResponse);
                        }
                    }
                });
        return 1;
    }

    /**
     * Follows the same async pattern as purchase: it returns 1 at once, records the request, then
     * calls the library and dispatches a response. Errors only close the terminal and log.
     */
    @Override
    public int refund(String order, final TerminalRequest request) throws CardTerminalException {
        if (inBankMode) {
            throw new CardTerminalException("Terminal is not ready");
        }
        Observable.create((Observable.OnSubscribe<Pair<ApiDefinitions.ApiResult, TransactionResponse>>) subscriber -> {
            try {
                if (!connected) {
                    connectTerminal();
                }
                inBankMode = true;
                currentOperationUUID = UUID.fromString(request.getUuid());
                currentTerminalRequest = request;
                orderUuid = order;

                long cartId = -1;
                try {
                    cartId = ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_REQUEST", null, request.asContentValues());
                } catch (Exception e) {
                    L.e("GaldavelEpasTerminal", "refund -> Error on accessing DB", e);
                }

                if (cartId < 0) {
                    throw new CardTerminalException("Error saving request to DB");
                }
                Pair<ApiDefinitions.ApiResult, TransactionResponse> refundResponse;
                // A refund sends only the total, with no cashback split; for example 5000 minor
                // units becomes 50.0.
                refundResponse = terminal.refund(request.getTotalAmount() / 100.0);
                inBankMode = false;
                subscriber.onNext(refundResponse);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<ApiDefinitions.ApiResult, TransactionResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeTerminal();
                        L.e(e);
                    }

                    @Override
                    public void onNext(Pair<ApiDefinitions.ApiResult, TransactionResponse> response) {
                        // Unlike purchase, a refund does not check for a null response pair before
                        // building the response.
                        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        no.obsavik.mobile.pos.hardware.terminal.TerminalResponse terminalResponse = new no.obsavik.mobile.pos.hardware.terminal.TerminalResponse();
                        // Uses the same rule as purchase: 0 only for an OK and approved result,
                        // otherwise 2.
                        if (response.getKey() == ApiDefinitions.ApiResult.OK && response.getValue() != null && response.getValue().isApproved()) {
                            terminalResponse.setResult(0);
                        } else {
                            terminalResponse.setResult(2);
                        }
                        TransactionResponse tr = response.getValue();
                        terminalResponse.setUuid(request.getUuid());
                        terminalResponse.setResultData(tr.toString());
                        terminalResponse.setTimestamp(sdf.format(new Date()));
                        terminalResponse.setSessionNumber(tr.getTransactionReference());
                        terminalResponse.setTotalAmount(Decimal.make(tr.getFinalAmount()).multiply(Decimal.HUNDRED).toInteger());

                        // Uses the same card-name table as purchase. 998 remains unless the stored
                        // receipt belongs to this transaction reference and its card name matches
                        // a listed name.
                        int issuerId = 998;
                        if (receipt != null && receipt.mTransaction != null && receipt.mTransaction.mReference.equals(tr.getTransactionReference()) && receipt.mCard != null && StringUtils.isNotBlank(receipt.mCard.mCardName)) {
                            String cardName = receipt.mCard.mCardName.toUpperCase();
                            if (cardName.equalsIgnoreCase("VISA")) {
                                issuerId = 3;
                            } else if (cardName.equalsIgnoreCase("MASTERCARD")) {
                                issuerId = 4;
                            } else if (cardName.equalsIgnoreCase("BANKAXEPT")) {
                                issuerId = 1;
                            } else if (cardName.equalsIgnoreCase("AMEX")) {
                                issuerId = 5;
                            } else if (cardName.equalsIgnoreCase("DINERS")) {
                                issuerId = 6;
                            } else if (cardName.equalsIgnoreCase("JCB")) {
                                issuerId = 11;
                            } else if (cardName.equalsIgnoreCase("TRUMF")) {
                                issuerId = 12;
                            } else if (cardName.equalsIgnoreCase("MAESTRO")) {
                                issuerId = 14;
                            } else if (cardName.equalsIgnoreCase("MORE AT LINDEX")) {
                                issuerId = 15;
                            } else if (cardName.equalsIgnoreCase("IKANO")) {
                                issuerId = 16;
                            } else if (cardName.equalsIgnoreCase("GAVEKORT SENTER")) {
                                issuerId = 22;
                            } else if (cardName.equalsIgnoreCase("GAVEKORT KJEDE")) {
                                issuerId = 23;
                            } else if (cardName.equalsIgnoreCase("XPONCARD")) {
                                issuerId = 27;
                            } else if (cardName.equalsIgnoreCase("MULTICARD")) {
                                issuerId = 28;
                            } else if (cardName.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) {
                                issuerId = 29;
                            } else if (cardName.equalsIgnoreCase("RESURS BANK")) {
                                issuerId = 32;
                            } else if (cardName.equalsIgnoreCase("PAYEX GAVEKORT")) {
                                issuerId = 52;
                            } else if (cardName.equalsIgnoreCase("GAVEKORT 1")) {
                                issuerId = 56;
                            } else if (cardName.equalsIgnoreCase("KJEDEKORT 1")) {
                                issuerId = 70;
                            } else if (cardName.equalsIgnoreCase("COOP MASTERCARD")) {
                                issuerId = 81;
                            } else if (cardName.equalsIgnoreCase("TRUMF VISA")) {
                                issuerId = 55;
                            } else if (cardName.equalsIgnoreCase("VISA PREPAID")) {
                                issuerId = 91;
                            }
                        }
                        terminalResponse.setIssuerId(issuerId);
                        dispatchResponseResult(terminalResponse);
                    }
                });
        return 1;
    }

    /**
     * Both checks run on the caller's thread, so a busy terminal or a missing reference throws at
     * once, before any background work or DB insert.
     */
    @Override
    public int reversal(final TerminalRequest request) throws CardTerminalException {
        if (inBankMode) {
            throw new CardTerminalException("Terminal is not ready");
        }
        // The payment condition code carries the reference of the transaction to reverse; it is
        // passed straight to the library's reversal call.
        if (request == null || StringUtils.isBlank(request.getPaymentConditionCode())) {
            throw new CardTerminalException("Transaction reference is blank");
        }
        Observable.create((Observable.OnSubscribe<Pair<ApiDefinitions.ApiResult, TransactionResponse>>) subscriber -> {
            try {
                if (!connected) {
                    connectTerminal();
                }
                // Each operation sets the shared state before the DB insert, so a failed insert
                // still leaves this request's UUID as the current operation.
                inBankMode = true;
                currentOperationUUID = UUID.fromString(request.getUuid());
                currentTerminalRequest = request;
                orderUuid = orderUuid;

                long cartId = -1;
                try {
                    cartId = ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_REQUEST", null, request.asContentValues());
                } catch (Exception e) {
                    L.e("GaldavelEpasTerminal", "reversal -> Error on accessing DB", e);
                }

                if (cartId < 0) {
                    throw new CardTerminalException("Error saving request to DB");
                }
                Pair<ApiDefinitions.ApiResult, TransactionResponse> refundResponse = terminal.reversal(request.getPaymentConditionCode());
                inBankMode = false;
                subscriber.onNext(refundResponse);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<ApiDefinitions.ApiResult, TransactionResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeTerminal();
                        L.e(e);
                    }

                    @Override
                    public void onNext(Pair<ApiDefinitions.ApiResult, TransactionResponse> response) {
                        // Uses the same approval rule and amount conversion as refund. The
                        // reference is stored as the session number.
                        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        no.obsavik.mobile.pos.hardware.terminal.TerminalResponse terminalResponse = new no.obsavik.mobile.pos.hardware.terminal.TerminalResponse();
                        if (response.getKey() == ApiDefinitions.ApiResult.OK && response.getValue() != null && response.getValue().isApproved()) {
                            terminalResponse.setResult(0);
                        } else {
                            terminalResponse.setResult(2);
                        }
                        TransactionResponse tr = response.getValue();
                        terminalResponse.setUuid(request.getUuid());
                        terminalResponse.setResultData(tr.toString());
                        terminalResponse.setTimestamp(sdf.format(new Date()));
                        terminalResponse.setSessionNumber(tr.getTransactionReference());
                        terminalResponse.setTotalAmount(Decimal.make(tr.getFinalAmount()).multiply(Decimal.HUNDRED).toInteger());
                        // The issuer id comes from the request's host data, parsed as an int, and
                        // not from the receipt table. When the host data is blank, no issuer id is
                        // set.
                        if (StringUtils.isNotBlank(request.getHostData())) {
                            terminalResponse.setIssuerId(Integer.parseInt(request.getHostData()));
                        }
                        dispatchResponseResult(terminalResponse);
                    }
                });
        return 1;
    }

    /**
     * Asks the library to abort whatever transaction is running, without checking the connected
     * flag first. inBankMode is cleared once the abort call returns, whatever result it gives.
     * onNext ignores that result, and no transaction event is posted here.
     */
    @Override
    public int cancel(String order) throws CardTerminalException {
        Observable.create((Observable.OnSubscribe<ApiDefinitions.ApiResult>) subscriber -> {
            try {
                ApiDefinitions.ApiResult result = terminal.requestTransactionAbort();
                inBankMode = false;
                subscriber.onNext(result);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiDefinitions.ApiResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeTerminal();
                        L.e(e);
                    }

                    @Override
                    public void onNext(ApiDefinitions.ApiResult apiResult) {

                    }
                });
        return 1;
    }

    @Override
    public int open() throws CardTerminalException {
        return 1;
    }

    /**
     * Logs out and disconnects on the caller's thread and swallows every exception, so it always
     * returns 1. closeTerminal does the same work on an io thread.
     */
    @Override
    public int close() throws CardTerminalException {
        try {
            if (terminal != null) {
                terminal.logout();
                terminal.disconnect();
            }
        } catch (Exception ignored) {}
        return 1;
    }

    /**
     * The asynchronous logout and disconnect used by the error handlers and by the lost-link
     * callback. A failure is only logged, and the method returns 1 before the work has run.
     */
    private int closeTerminal() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    if (terminal != null) {
                        L.d("Logout and disconnect");
                        terminal.logout();
                        terminal.disconnect();
                    }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Boolean apiResult) {

                    }
                });
        return 1;
    }

    /**
     * Returns true without reading the connected field.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        return true;
    }

    /**
     * The only status query here that reports real state; it reflects the flag the operations set
     * around their library calls.
     */
    @Override
    public boolean isInBankMode() {
        return inBankMode;
    }

    @Override
    public int printLastCardPaymentTransaction(String order) throws CardTerminalException {
        return 1;
    }

    @Override
    public int xreport(String order) throws CardTerminalException {
        return 1;
    }

    @Override
    public int zreport(String order) throws CardTerminalException {
        return 1;
    }

    @Override
    public int reconciliation(String order) throws CardTerminalException {
        return 1;
    }

    @Override
    public void testConnectionAndReconnectIfLost(String order) throws CardTerminalException {
    }

    /**
     * Builds the client around the callback object and stores the operating parameters on the
     * library's Globals instance. The currency comes from getCurrency and tips are enabled. This
     * must run before connectTerminal, because connectNetwork and login both use the client and
     * apiDefinitions.
     */
    public void initialize() {
        GaldavelEpasClientApp epasClientApp = new GaldavelEpasClientApp();
        terminal = new EpasClient(epasClientApp);
        apiDefinitions = new ApiDefinitions();
        ApiDefinitions.OperatingParameters operatingParameters = apiDefinitions.new OperatingParameters();
        operatingParameters.TransactionCurrency = getCurrency();
        operatingParameters.EnableTip = true;
        Globals.getInstance().mTxnEnv = operatingParameters;
    }

    /**
     * Connects and logs in on an io thread. inBankMode stays true for the whole attempt. Success
     * sets connected and clears inBankMode on the main thread, and a failure is only logged.
     */
    public void connect() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    connectTerminal();
                    inBankMode = true;
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
            }

            @Override
            public void onNext(Boolean connect) {
                connected = true;
                inBankMode = false;
            }
        });
    }

    /**
     * Blocking, so callers run it on background threads. The network connection must succeed
     * before login is attempted, and a failure at either step throws CardTerminalException.
     */
    public void connectTerminal() throws CardTerminalException {
        ApiDefinitions.ApiResult connectNetworkResponse = connectNetwork();
        L.d("connectNetwork result = " + connectNetworkResponse);
        // Any result other than OK stops here, so login is never tried without a network link.
        if (connectNetworkResponse != ApiDefinitions.ApiResult.OK) {
            throw new CardTerminalException("Failed to connect to terminal");
        }
        Pair<ApiDefinitions.ApiResult, LoginResponse> loginResponse = loginToTerminal();
        L.d("login result = " + loginResponse);
        // A null pair counts as a failed login, the same as a non-OK result.
        if (loginResponse == null || loginResponse.getKey() != ApiDefinitions.ApiResult.OK) {
            throw new CardTerminalException("Failed to login to terminal");
        }
    }

    /**
     * Sets the keepalive due time, the keepalive interval and the maximum message length on the
     * client. It then connects to ipAddress on the fixed port with keepalive enabled.
     */
    private ApiDefinitions.ApiResult connectNetwork() {
        ApiDefinitions.TerminalNetworkConnection networkConnection = apiDefinitions.new TerminalNetworkConnection();
        terminal
                .setParameter(ApiDefinitions.AppParamIds.DUE_TIME_FOR_TERMINAL_KEEPALIVE_TIMER, 1000L)
                .setParameter(ApiDefinitions.AppParamIds.TIMER_INTERVAL_FOR_TERMINAL_KEEPALIVE_TIMER, 10000L)
                .setParameter(ApiDefinitions.AppParamIds.MAX_ACCEPTABLE_MESSAGE_LENGTH, 80000).complete();
        networkConnection.TerminalConnectionDetails = new IPEndPoint(ipAddress, port);
        networkConnection.UseKeepAlive = true;
        L.d("keep alive = " + networkConnection.UseKeepAlive);
        return terminal.connectNetwork(networkConnection, true);
    }

    /**
     * Logs in with the configured terminal id and the DEFAULT_LANGUAGE parameter, which defaults
     * to "no" and is trimmed.
     */
    private Pair<ApiDefinitions.ApiResult, LoginResponse> loginToTerminal() {
        ApiDefinitions.TerminalEnvironment terminalEnvironment = apiDefinitions.new TerminalEnvironment();
        terminalEnvironment.TerminalId = terminalId;
        terminalEnvironment.SetLanguageCode(DbAPI.Parameters.getString("DEFAULT_LANGUAGE", "no").trim());
        // The configuration and authorisation endpoints depend on the backend in use: the first
        // pair is used when Server.BASE_URL equals Server.TEST, and the second pair otherwise.
        if (Server.BASE_URL.equals(Server.TEST)) {
            terminalEnvironment.ConfigurationServer = new IPEndPoint("185.27.171.42", 55133);
            terminalEnvironment.AuthorisationServer = new IPEndPoint("185.27.171.42", 55144);
        } else {
            terminalEnvironment.ConfigurationServer = new IPEndPoint("185.27.171.151", 55101);
            terminalEnvironment.AuthorisationServer = new IPEndPoint("185.27.171.151", 55102);
        }
        return terminal.login(terminalEnvironment);
    }

    /**
     * Runs on the main thread for every response from purchase, refund and reversal. It stamps the
     * response with the current operation UUID, stores it, and posts one sticky event chosen by
     * its result code. Any exception is caught and logged, so a failure here never reaches the Rx
     * handlers.
     */
    private void dispatchResponseResult(no.obsavik.mobile.pos.hardware.terminal.TerminalResponse response) {
        try {
            if (currentOperationUUID != null) {
                response.setUuid(currentOperationUUID.toString());
            }

            if (currentOperationUUID != null) {
                try {
                    // A failed insert is only logged, and the event below is still posted.
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("TERMINAL_RESPONSE", null, response.asContentValues());
                } catch (Exception e) {
                    L.e("GaldavelEpasTerminal", "LocalMode -> Error on accessing DB", e);
                }
            }

            // Any non-zero result becomes a failed event and 0 becomes a complete event. Sticky
            // posting lets a subscriber that registers after the response still receive it.
            if (response.getResult() != 0) {
                CardTerminalTransactionEvent terminalEvent = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response);
                terminalEvent.setTerminalResponse(response);
                EventBus.getInstance().postSticky(terminalEvent);
            } else {
                CardTerminalTransactionEvent terminalEvent = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response);
                terminalEvent.setTerminalResponse(response);
                EventBus.getInstance().postSticky(terminalEvent);
            }
            // Cleared after each response so a later receipt is neither saved to this order nor
            // used to map a later transaction's issuer.
            orderUuid = null;
            receipt = null;
        } catch (Exception e) {
            L.e("GaldavelEpasTerminal", "dispatchEvent error", e);
        }
    }

    /**
     * The callbacks the library invokes during an operation. The query callbacks answer null or
     * false, most notification callbacks only log, and Display, PrintReceipt and
     * LinkStatusNotification feed state back into this class and the event bus.
     */
    class GaldavelEpasClientApp implements IClientApp {
        @Override
        public Pair<Boolean, String> PaymentCodeRequired(String s) {
            return null;
        }

        @Override
        public Pair<Boolean, Boolean> CheckDccOnOriginalTransaction(String s) {
            return null;
        }

        @Override
        public Pair<Boolean, Double> VatAmountRequired(String s) {
            return null;
        }

        @Override
        public Pair<Boolean, String> HandleVoiceReferral(String s) {
            return null;
        }

        @Override
        public Pair<Boolean, Boolean> VerifySignature(String s) {
            return null;
        }

        @Override
        public Pair<Boolean, Boolean> LoyaltyCardPresented(String s) {
            return null;
        }

        /**
         * Forwards each terminal display text to the UI as a sticky event tagged with this
         * terminal's config UUID.
         */
        @Override
        public void Display(String text) {
            CardTerminalDisplayTextEvent terminalEvent = new CardTerminalDisplayTextEvent(getConfig().getUuid(), text);
            terminalEvent.setDisplayText(text);
            EventBus.getInstance().postSticky(terminalEvent);
        }

        /**
         * Keeps every non-null receipt for the issuer mapping. It saves and prints only cardholder
         * receipts, and only while an order is set.
         */
        @Override
        public void PrintReceipt(ReceiptData receiptData) {
            if (receiptData != null) {
                receipt = receiptData;
                if (orderUuid != null) {
                    if (receiptData.getVersion() != null && receiptData.getVersion().name().equals("CARDHOLDER")) {
                        // Builds the receipt text with an argument of 40. The result is both saved
                        // to the order and used as the print text.
                        String generatedReceipt = receiptData.generateSimpleReceipt(40);
                        Receipt receiptOrder = DbAPI.saveReceipt(orderUuid, generatedReceipt);
                        final Cart cart = Cart.INSTANCE;
                        // The saved receipt is attached to the open cart only when the cart's
                        // active order has the same UUID. Otherwise it is stored in the database
                        // alone.
                        if (cart.hasActiveOrder() && receiptOrder.getUuid().equals(cart.getOrder().getUuid())) {
                            cart.getOrder().addReceipt(receiptOrder);
                        }

                        // The event's constructor takes the receipt's code string, and the
                        // generated text is then set as the text to print.
                        CardTerminalPrintTextEvent terminalEvent = new CardTerminalPrintTextEvent(getConfig().getUuid(), receiptData.codeString());
                        terminalEvent.setPrintText(generatedReceipt);
                        EventBus.getInstance().postSticky(terminalEvent);
                    }
                }
            }
        }

        @Override
        public boolean ParameterDownloadAvailable(String s) {
            return false;
        }

        @Override
        public void PrintReport(String s) {
        }

        @Override
        public void EpasMessageReceiver(String s) {

        }

        /**
         * Returning true enables CardAcceptedNotification, which only logs its arguments.
         */
        @Override
        public boolean IsCardAcceptedNotificationEnabled() {
            return true;
        }

        @Override
        public boolean IsCardActionNotificationEnabled() {
            return false;
        }

        @Override
        public boolean IsBusyStatusNotificationEnabled() {
            return false;
        }

        @Override
        public void CardActionNotification(boolean b) {

        }

        @Override
        public boolean IsRawMessageHandlerEnabled() {
            return false;
        }

        @Override
        public void Log(ApiDefinitions.LogLevel logLevel, String s) {
            L.d(s);
        }

        @Override
        public void CardAcceptedNotification(ApiDefinitions.CardAcceptedEventArgs cardAcceptedEventArgs) {
            L.d("cardAcceptedEventArgs = " + cardAcceptedEventArgs);
        }

        @Override
        public void BusyStatusNotification(boolean b) {
            L.d("BusyStatusNotification status = " + b);
        }

        /**
         * On a lost link it marks the terminal as disconnected and closes it in the background, so
         * the next operation reconnects through connectTerminal.
         */
        @Override
        public void LinkStatusNotification(boolean b) {
            L.d("LinkStatusNotification status = " + b);
            if (!b) {       //  If link status is false, close connection.
                connected = false;
                closeTerminal();
            }
        }
    }

    /**
     * Reads DEFAULT_CURRENCY, which defaults to "NOK" and is trimmed. A code that Currency cannot
     * parse falls back to NOK. A parsed code is mapped by enum name, so "EUR" becomes
     * CurrencyCodes.EUR, and valueOf throws IllegalArgumentException if the library enum has no
     * constant with that name.
     */
    private ApiDefinitions.CurrencyCodes getCurrency() {
        Currency currency = Currency.fromString(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim());
        if (currency == null) {
            return ApiDefinitions.CurrencyCodes.NOK;
        }
        return ApiDefinitions.CurrencyCodes.valueOf(currency.name());
    }
}
