/*
 * Drives a card payment terminal through the CarbonTerminal library and turns its asynchronous
 * callbacks into stored rows and EventBus events. The constructor, open() and
 * testConnectionAndReconnectIfLost call setupPaymentServiceLibrary, which creates and initialises
 * the CarbonTerminal on the first call and only re-registers it on later calls. purchase, refund
 * and reversal each save the request in TERMINAL_REQUEST, record the operation and order UUIDs in
 * fields, and start a transaction on the UI thread. onTransactionCompleted later maps the library
 * response to a TerminalResponse and hands it to dispatchResponseResult, which stores it in
 * TERMINAL_RESPONSE and posts sticky events. Because currentOperationUUID and orderUuid are single
 * fields, starting a second transaction overwrites the first one's identifiers.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.bus.EventBus;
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
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.CurrencyCode;
import no.obsavik.mobile.pos.util.ReceiptHelper;
import no.obsavik.mobile.pos.util.UUIDUtil;
import no.obsavik.mobile.pos.galdavel.GaldavelConstants;

import org.apache.commons.lang3.StringUtils;

import se.galdavel.posapplib.AuthorisationData;
import se.galdavel.posapplib.CarbonTerminal;
import se.galdavel.posapplib.CardPaymentData;
import se.galdavel.posapplib.CardVerificationHandler;
import se.galdavel.posapplib.CashAdvanceResponse;
import se.galdavel.posapplib.GenericResponse;
import se.galdavel.posapplib.InitialisationResponse;
import se.galdavel.posapplib.InitialisationResponseHandler;
import se.galdavel.posapplib.MaintenanceResponseHandler;
import se.galdavel.posapplib.MerchantInfo;
import se.galdavel.posapplib.NavigationBarButtons;
import se.galdavel.posapplib.NotificationEvent;
import se.galdavel.posapplib.NotificationHandler;
import se.galdavel.posapplib.PaymentData;
import se.galdavel.posapplib.PurchaseRequest;
import se.galdavel.posapplib.PurchaseResponse;
import se.galdavel.posapplib.RefundRequest;
import se.galdavel.posapplib.RefundResponse;
import se.galdavel.posapplib.ReversalResponseHandler;
import se.galdavel.posapplib.TerminalSettings;
import se.galdavel.posapplib.TerminalStatusResponse;
import se.galdavel.posapplib.TerminalStatusResponseHandler;
import se.galdavel.posapplib.TransactionResponse;
import se.galdavel.posapplib.TransactionResponseHandler;
import se.galdavel.posapplib.UpdateCheckResponseHandler;
import se.galdavel.posapplib.VerifyCardData;

/**
 * Bridges the POS card-terminal interface to the Galdavel CarbonTerminal library. Calls like
 * purchase and refund only start a transaction and return at once. The outcome arrives later
 * through the handler callbacks this class implements, which then post events on the EventBus.
 */
public class GaldavelTerminal extends CardTerminal implements InitialisationResponseHandler, NotificationHandler, CardVerificationHandler, TransactionResponseHandler, ReversalResponseHandler, MaintenanceResponseHandler, UpdateCheckResponseHandler, TerminalStatusResponseHandler {


    /**
     * Set only by a successful onInitialisationCompleted; purchase reads its currency, so a
     * purchase must come after initialisation has succeeded.
     */
    private MerchantInfo merchantInfo;
    /**
     * Created lazily by setupPaymentServiceLibrary and null until then; every transaction and
     * update call goes through it.
     */
    private CarbonTerminal terminal;

    /**
     * UUID of the request in flight, overwritten from the TerminalRequest by each transaction
     * method and stamped on the stored response; it starts as a fresh time-based UUID so it is not
     * null before the first request.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    /**
     * Sale id of the order being paid; dispatchResponseResult uses it to save the cardholder
     * receipt and sets it back to null after each dispatched result.
     */
    private String orderUuid = null;
    /**
     * True only after a successful initialisation; setupPaymentServiceLibrary resets it to false
     * when it re-registers an existing terminal.
     */
    private boolean connected = false;
    /**
     * Marks an update check that is still owed; checkForUpdates sets it while disconnected and
     * onInitialisationCompleted acts on it.
     */
    private boolean needToUpdate = false;

    public GaldavelTerminal(CardTerminalConfig config) {
        super(config);
        terminalType = 6;
        // Setup starts in the constructor, so initialisation begins as soon as the object exists;
        // its outcome arrives later through onInitialisationCompleted.
        setupPaymentServiceLibrary();
    }

    @Override
    public int cancel(String username) throws CardTerminalException {
        // Nothing is sent to the terminal; the call only reports 0.
        return 0;
    }

    @Override
    public int close() throws CardTerminalException {
        // The library is not released here; the call only reports 1.
        return 1;
    }

    @Override
    public boolean isInBankMode() {
        return false;
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        // Reports open unconditionally; the actual link state is the connected flag returned by
        // isConnected.
        return true;
    }

    @Override
    public void testConnectionAndReconnectIfLost(String username) throws CardTerminalException {
        // With a terminal already created, setup takes its re-register branch, which binds the
        // terminal to the current MainActivity and marks it disconnected.
        setupPaymentServiceLibrary();
    }

    @Override
    public int open() throws CardTerminalException {
        // Like testConnectionAndReconnectIfLost, this either creates the terminal or re-registers
        // the existing one.
        setupPaymentServiceLibrary();

        return 1;
    }

    @Override
    public int purchase(String uuid, TerminalRequest currentTerminalRequest) throws CardTerminalException {
        // UUID.fromString throws IllegalArgumentException on a request UUID that is not in UUID
        // form, before anything is stored.
        currentOperationUUID = UUID.fromString(currentTerminalRequest.getUuid());
        orderUuid = uuid;

        // The value stays -1 if the insert throws; SQLiteDatabase.insert also returns -1 on
        // failure, so both cases end in the CardTerminalException below and no transaction is
        // started.
        long inserted = -1;
        try {
            final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            inserted = db.insert("TERMINAL_REQUEST", null, currentTerminalRequest.asContentValues());
        } catch (Exception e) {
            L.e("Galdavel", "purchase -> Error on accessing DB", e);
        }
        if (inserted < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        L.d("merchant = " + Json.toJson(merchantInfo));

        PurchaseRequest purchaseRequest;
        // Both branches pass the numeric code of the merchant's currency; below API level N it is
        // derived from the alphabetic code through CurrencyCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            purchaseRequest = new PurchaseRequest(merchantInfo.getCurrency().getNumericCode(), currentTerminalRequest.getTotalAmount());
        } else {
            purchaseRequest = new PurchaseRequest(CurrencyCode.Alphabetic2Numeric(merchantInfo.getCurrency().getCurrencyCode()), currentTerminalRequest.getTotalAmount());
        }
        // The order UUID becomes the sale id, which comes back in the response and appears as Sale
        // Id in the log string.
        purchaseRequest.setSaleId(uuid);
        purchaseRequest.setDisabledFeatures(GaldavelConstants.PAYMENT_FEATURES);

        final PurchaseRequest finalPurchaseRequest = purchaseRequest;

         // doTransaction runs on the UI thread, so purchase returns before the payment finishes; a
         // false return means the library did not start it, and that is reported at once as a
         // failed result (2) with no receipt.
         MainActivity.getInstance().runOnUiThread(() -> {
            if (!terminal.doTransaction(finalPurchaseRequest, this, this)) {
                TerminalResponse response = new TerminalResponse();
                response.setResult(2);
                dispatchResponseResult(response, null);
            }
        });
        // 1 only means the request was stored and handed to the UI thread.
        return 1;
    }

    @Override
    public int printLastCardPaymentTransaction(String uuid) throws CardTerminalException {
        return 0;
    }

    @Override
    public int reconciliation(String uuid) throws CardTerminalException {
        return 0;
    }

    @Override
    public int reversal(TerminalRequest currentTerminalRequest) throws CardTerminalException {
        // Reversal is sent as a refund for the request's full amount, using whatever orderUuid
        // currently holds as sale id.
        currentOperationUUID = UUID.fromString(currentTerminalRequest.getUuid());
        orderUuid = orderUuid;
        long inserted = -1;
        try {
            final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            inserted = db.insert("TERMINAL_REQUEST", null, currentTerminalRequest.asContentValues());
        } catch (Exception e) {
            L.e("Galdavel", "purchase -> Error on accessing DB", e);
        }
        if (inserted < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        // Unlike purchase, the currency value here is fixed and not read from merchantInfo, so
        // this path does not depend on initialisation having filled merchantInfo.
        RefundRequest refundRequest = new RefundRequest(578, currentTerminalRequest.getTotalAmount());
        refundRequest.setSaleId(orderUuid);
        refundRequest.setDisabledFeatures(GaldavelConstants.PAYMENT_FEATURES);

        // Same start-failure handling as purchase: a refused transaction is dispatched immediately
        // as result 2.
        MainActivity.getInstance().runOnUiThread(() -> {
            if (!terminal.doTransaction(refundRequest, this, this)) {
                TerminalResponse response = new TerminalResponse();
                response.setResult(2);
                dispatchResponseResult(response, null);
            }
        });
        return 1;
    }

    @Override
    public int refund(String uuid, TerminalRequest currentTerminalRequest) throws CardTerminalException {
        currentOperationUUID = UUID.fromString(currentTerminalRequest.getUuid());
        // Only refund also stores the request in the inherited currentTerminalRequest field.
        this.currentTerminalRequest = currentTerminalRequest;
        orderUuid = uuid;
        long inserted = -1;
        try {
            final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            inserted = db.insert("TERMINAL_REQUEST", null, currentTerminalRequest.asContentValues());
        } catch (Exception e) {
            L.e("Galdavel", "purchase -> Error on accessing DB", e);
        }
        if (inserted < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }
        RefundRequest refundRequest = new RefundRequest(578, currentTerminalRequest.getTotalAmount());
        refundRequest.setSaleId(uuid);
        refundRequest.setDisabledFeatures(GaldavelConstants.PAYMENT_FEATURES);
        // When the library does not start the refund, only a short toast is shown; no
        // TerminalResponse is dispatched, so listeners receive no failed event for it.
        MainActivity.getInstance().runOnUiThread(() -> {
            if (!terminal.doTransaction(refundRequest, this, this)) {
                Toast.makeText(MainActivity.getInstance(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        return 1;
    }

    @Override
    public int xreport(String uuid) throws CardTerminalException {
        return 0;
    }

    @Override
    public int zreport(String uuid) throws CardTerminalException {
        return 0;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void setupPaymentServiceLibrary() {
        // The first call creates and initialises the terminal; every later call takes the else
        // branch.
        if (terminal == null) {

            terminal = new CarbonTerminal();

            // The SSUD is read from the ADDITIONAL connection property.
            String ssud = getConfig().getConnectionProperties().get(CardTerminalProperty.ADDITIONAL);

            // Protect against missing SSUD
            if (StringUtils.isNotBlank(ssud)) {
                // With a blank SSUD the terminal object is still created but never initialised, so
                // connected stays false and later calls only re-register it.
                String[] mainHost;
                String[] altHost;

                // The host pair depends on whether the app points at the test server; each
                // settings entry gets one main host and one alternate.
                if (Server.BASE_URL.equals(Server.TEST)) {
                    mainHost = new String[]{"203.0.113.10:55144"};
                    altHost = new String[]{"203.0.113.10:55133"};
                } else {
                    mainHost = new String[]{"203.0.113.20:55102"};
                    altHost = new String[]{"203.0.113.20:55101"};
                }

                TerminalSettings settings = new TerminalSettings(ssud, mainHost, altHost);
                L.d("TerminalSettings = " + Json.toJson(settings));

                // Registration with the activity comes before initialise, and this object is
                // passed as both handlers, so initialisation results and notifications both come
                // back here.
                terminal.register(MainActivity.getInstance());
                terminal.initialise(settings, this, this);
                // All navigation bar buttons are enabled.
                terminal.enableNavigationBar(NavigationBarButtons.values());
            }
        } else {
            // Binds the existing terminal to the current MainActivity instance; connected becomes
            // true again only through a successful onInitialisationCompleted.
            getTerminal().unregister();
            getTerminal().register(MainActivity.getInstance());
            connected = false;
        }
    }

    @Override
    public void onInitialisationCompleted(InitialisationResponse response) {
        L.d("onInitialisationCompleted response.isSuccess() = " + response.isSuccess());
        // A failed initialisation leaves merchantInfo and connected unchanged.
        if (response.isSuccess()) {
            merchantInfo = response.getTerminalStatus().getMerchantInfo();
            // The terminal already exists at this point, so this takes the re-register branch and
            // sets connected to false; connected must therefore be set true after this call, not
            // before.
            setupPaymentServiceLibrary();
            connected = true;
            // A pending update request, from the activity or from an earlier checkForUpdates made
            // while disconnected, is run now that connected is true.
            if (MainActivity.getInstance().isNeedToUpdate()) {
                needToUpdate = true;
            }
            L.d("onInitialisationCompleted connected = " + connected);
            L.d("onInitialisationCompleted needToUpdate = " + needToUpdate);
            if (needToUpdate) {
                checkForUpdates();
            }
        }
    }

    @Override
    public void onNotification(NotificationEvent notificationEvent, String s) {
        L.d("onNotification = " + Json.toJson(notificationEvent));
        // Posted sticky so a display subscriber that registers later still receives the most
        // recent terminal text.
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(this.getConfig().getUuid(), notificationEvent)
                .setDisplayText(s));
    }

    @Override
    public void onTerminalStatusResponseCompleted(TerminalStatusResponse terminalStatusResponse) {

    }

    @Override
    public void onMaintenanceCompleted(GenericResponse genericResponse) {
        L.d("Maintenance response");
        L.d("Success: " + genericResponse.isSuccess());
        L.d("Error message: " + genericResponse.getErrorMessage());
    }

    @Override
    public void onReversalCompleted(TransactionResponse transactionResponse) {
        // The reversal result is only logged; no event or response row is produced.
        L.d("Galdavel onReversalCompleted = " + createLogString(transactionResponse));
    }

    @Override
    public void onTransactionCompleted(TransactionResponse transactionResponse) {
        // Brings the POS activity back to the foreground before the result is handled.
        Utilities.bringActivityToFront(MainActivity.class);

        // Only the date (yyyyMMdd) is recorded, taken from the device clock when the callback
        // runs, not from the response.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");

        PaymentData paymentData = transactionResponse.getPaymentDetails();

        // Card names are matched case-insensitively against whole names, and anything unmatched,
        // including non-card payment data, keeps 998; for example "gavekort 1" becomes "GAVEKORT
        // 1" and yields 56, while a name with extra words or spaces falls to 998. getCardName must
        // not be null, since toUpperCase is called on it.
        int issuerId = 998;

        if (paymentData instanceof CardPaymentData) {
            CardPaymentData cardPaymentData = (CardPaymentData) paymentData;

            String issuingName = cardPaymentData.getCardName().toUpperCase();
            if (issuingName.equalsIgnoreCase("VISA")) {
                issuerId = 3;
            } else if (issuingName.equalsIgnoreCase("MASTERCARD")) {
                issuerId = 4;
            } else if (issuingName.equalsIgnoreCase("BANKAXEPT")) {
                issuerId = 1;
            } else if (issuingName.equalsIgnoreCase("AMEX")) {
                issuerId = 5;
            } else if (issuingName.equalsIgnoreCase("DINERS")) {
                issuerId = 6;
            } else if (issuingName.equalsIgnoreCase("JCB")) {
                issuerId = 11;
            } else if (issuingName.equalsIgnoreCase("TRUMF")) {
                issuerId = 12;
            } else if (issuingName.equalsIgnoreCase("MAESTRO")) {
                issuerId = 14;
            } else if (issuingName.equalsIgnoreCase("MORE AT LINDEX")) {
                issuerId = 15;
            } else if (issuingName.equalsIgnoreCase("IKANO")) {
                issuerId = 16;
            } else if (issuingName.equalsIgnoreCase("GAVEKORT SENTER")) {
                issuerId = 22;
            } else if (issuingName.equalsIgnoreCase("GAVEKORT KJEDE")) {
                issuerId = 23;
            } else if (issuingName.equalsIgnoreCase("XPONCARD")) {
                issuerId = 27;
            } else if (issuingName.equalsIgnoreCase("MULTICARD")) {
                issuerId = 28;
            } else if (issuingName.equalsIgnoreCase("UNIVERSAL PRESENTKORT")) {
                issuerId = 29;
            } else if (issuingName.equalsIgnoreCase("RESURS BANK")) {
                issuerId = 32;
            } else if (issuingName.equalsIgnoreCase("PAYEX GAVEKORT")) {
                issuerId = 52;
            } else if (issuingName.equalsIgnoreCase("GAVEKORT 1")) {
                issuerId = 56;
            } else if (issuingName.equalsIgnoreCase("KJEDEKORT 1")) {
                issuerId = 70;
            } else if (issuingName.equalsIgnoreCase("COOP MASTERCARD")) {
                issuerId = 81;
            } else if (issuingName.equalsIgnoreCase("TRUMF VISA")) {
                issuerId = 55;
            } else if (issuingName.equalsIgnoreCase("VISA PREPAID")) {
                issuerId = 91;
            } else {
                issuerId = 998;
            }
        } else {
            issuerId = 998;
        }

        TerminalResponse response = new TerminalResponse();
        // The full log string is kept as result data for both success and failure.
        response.setResultData(createLogString(transactionResponse));
        if (transactionResponse.isSuccess()) {
            // 0 marks success and 2 failure, matching what dispatchResponseResult tests; the
            // amount is cast from long to int, so only values within int range are kept unchanged.
            response.setResult(0);
            response.setTimestamp(df.format(new Date()));
            response.setSessionNumber(transactionResponse.getTransactionId());
            response.setTotalAmount((int)Long.valueOf(transactionResponse.getTotalAmount()).longValue());
            response.setIssuerId(issuerId);
        }
        else{
            response.setResult(2);
            response.setRejectionReason(transactionResponse.getErrorMessage());
        }
        // The cardholder receipt is passed for both outcomes, but dispatchResponseResult uses it
        // only on success.
        dispatchResponseResult(response, transactionResponse.getCardholderReceipt());
    }

    @Override
    public void onUpdateCheckCompleted(GenericResponse genericResponse) {
        L.d("Check for updates response");
        L.d("Success: " + genericResponse.isSuccess());
        L.d("Error message: " + genericResponse.getErrorMessage());
    }

    /**
     * When connected, clears the pending flag and asks the library right away; when not, only sets
     * needToUpdate so onInitialisationCompleted runs the check later.
     */
    public void checkForUpdates(){
        L.d("checkForUpdates connected = " + connected);
        if (connected) {
            L.d("GALDAVEL checkForUpdates");
            needToUpdate = false;
            // The result goes to this lambda rather than to onUpdateCheckCompleted, and only a
            // successful check is logged.
            terminal.checkForUpdates(genericResponse -> {
                if (genericResponse.isSuccess()) {
                    L.d("onUpdateCheckCompleted = " + genericResponse.isSuccess());
                }
            });
        } else {
            L.d("checkForUpdates needToUpdate = " + needToUpdate);
            needToUpdate = true;
        }
    }

    /**
     * Stamps the response with the current operation UUID and stores it, then on success saves and
     * posts the receipt and a complete event, otherwise posts a failed event. orderUuid is cleared
     * in both branches, so each order receives at most one result. Every exception is caught and
     * logged, so callers never see one, but an error partway through can leave later events
     * unposted.
     */
    private void dispatchResponseResult(TerminalResponse response, String cardHolderReceipt) {

        try {

            if(currentOperationUUID != null) {
                response.setUuid(currentOperationUUID.toString());
            }

            if(currentOperationUUID != null) {
                try {
                    final SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
                    // A database failure here is logged and does not stop the events below.
                    db.insert("TERMINAL_RESPONSE", null, response.asContentValues());
                } catch (Exception e) {
                    L.e(e);
                }
            }

            if (response.getResult() == 0) {

                if (!TextUtils.isEmpty(cardHolderReceipt)) {

                    // The receipt is saved only when an order UUID is known and
                    // ReceiptHelper.canPrint accepts the text; it is formatted first, and the
                    // formatted text is also what the print event carries.
                    if (orderUuid != null && ReceiptHelper.canPrint(cardHolderReceipt)) {
                        cardHolderReceipt = ReceiptHelper.formatPrint(cardHolderReceipt);
                        final Receipt receipt = DbAPI.saveReceipt(orderUuid, cardHolderReceipt);
                        Cart cart = Cart.INSTANCE;
                        // When the cart's active order has the same UUID as the saved receipt, the
                        // receipt is added to the in-memory order as well as the database.
                        if (cart.hasActiveOrder() && receipt.getUuid().equals(cart.getOrder().getUuid())) {
                            cart.getOrder().addReceipt(receipt);
                        }
                    }

                    // The print event is posted for any non-empty receipt, whether or not it was
                    // saved to an order.
                    EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(this.getConfig().getUuid(), response)
                            .setPrintText(cardHolderReceipt)
                            .setRequestUuid(currentOperationUUID.toString()));
                }
                // The response is given to the constructor and set again on the event.
                CardTerminalTransactionEvent cardEvent = new CardTerminalTransactionCompleteEvent(this.getConfig().getUuid(), response);
                cardEvent.setTerminalResponse(response);
                EventBus.getInstance().postSticky(cardEvent);
                orderUuid = null;
            } else {
                CardTerminalTransactionEvent responseEvent = new CardTerminalTransactionFailedEvent(this.getConfig().getUuid(), response);
                responseEvent.setTerminalResponse(response);
                EventBus.getInstance().postSticky(responseEvent);
                orderUuid = null;
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Builds a multi-line description: a header naming the response subtype (purchase adds
     * cashback and tip), the common fields, then card and authorisation details when present. An
     * unknown subtype gets no header, and null values print as "null" through string
     * concatenation.
     */
    private String createLogString(TransactionResponse transactionResponse) {
        StringBuilder stringBuilder = new StringBuilder();
        if (transactionResponse instanceof PurchaseResponse) {
            stringBuilder.append("Purchase response\n");
            PurchaseResponse purchaseResponse = (PurchaseResponse) transactionResponse;
            stringBuilder.append("Cashback: " + purchaseResponse.getCashBackAmount() + "\n");
            stringBuilder.append("Tip: " + purchaseResponse.getTipAmount() + "\n");
        } else if (transactionResponse instanceof RefundResponse) {
            stringBuilder.append("Refund response\n");
        } else if (transactionResponse instanceof CashAdvanceResponse) {
            stringBuilder.append("CashAdvance response\n");
        }

        stringBuilder.append("Success: " + transactionResponse.isSuccess() + "\n");
        stringBuilder.append("Error message: " + transactionResponse.getErrorMessage() + "\n");
        stringBuilder.append("Denial reason: " + transactionResponse.getDenialReason() + "\n");
        stringBuilder.append("Sale Id: " + transactionResponse.getSaleId() + "\n");
        stringBuilder.append("Transaction Id: " + transactionResponse.getTransactionId() + "\n");
        stringBuilder.append("Currency Id: " + transactionResponse.getCurrencyId() + "\n");
        stringBuilder.append("Amount: " + transactionResponse.getTotalAmount() + "\n");
        stringBuilder.append("Cardholder receipt: " + transactionResponse.getCardholderReceipt() + "\n");
        stringBuilder.append("Merchant receipt: " + transactionResponse.getMerchantReceipt() + "\n");
        stringBuilder.append("PaymentDetails: " + "\n");
        PaymentData paymentData = transactionResponse.getPaymentDetails();
        if (paymentData instanceof CardPaymentData) {
            CardPaymentData cardPaymentData = (CardPaymentData) paymentData;
            stringBuilder.append("CardExpiryDate: " + cardPaymentData.getCardExpiryDate() + "\n");
            stringBuilder.append("CardName: " + cardPaymentData.getCardName() + "\n");
            stringBuilder.append("Debit/Credit:" + cardPaymentData.getDebitCreditSelection() + "\n");
            stringBuilder.append("CardholderPan: " + cardPaymentData.getCardholderObscuredPan() + "\n");
            stringBuilder.append("MerchantPan: " + cardPaymentData.getMerchantObscuredPan() + "\n");
            stringBuilder.append("IsContactless: " + cardPaymentData.getIsContactless() + "\n");
            stringBuilder.append("VerificationMethod: " + cardPaymentData.getVerificationMethod() + "\n");
            stringBuilder.append("AcquirerName: " + cardPaymentData.getAcquirerName() + "\n");
            stringBuilder.append("AcquirerReference: " + cardPaymentData.getAcquirerReference() + "\n");
            stringBuilder.append("CardEntryMethod: " + cardPaymentData.getPosEntryMode() + "\n");
            AuthorisationData authorisationData = cardPaymentData.getAuthorisationData();
            if (authorisationData != null) {
                stringBuilder.append("Authorisation data: " + "\n");
                stringBuilder.append("ApprovalCode: " + authorisationData.getApprovalCode() + "\n");
                stringBuilder.append("AuthorisationMethod: " + authorisationData.getAuthorisationMethod() + "\n");
                stringBuilder.append("AuthorisingEntity: " + authorisationData.getAuthorisingEntity() + "\n");
                stringBuilder.append("FinancialInstitution: " + authorisationData.getFinancialInstitution() + "\n");
                stringBuilder.append("ResponseCode: " + authorisationData.getResponseCode() + "\n");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onCardVerification(VerifyCardData verifyCardData) {
        // Card verification requests are only logged; nothing is sent back from this method.
        L.d("VerifyCardData: " + verifyCardData);
    }

    /**
     * Used by setupPaymentServiceLibrary's re-register branch to unregister and register the
     * existing terminal.
     */
    public CarbonTerminal getTerminal() {
        return terminal;
    }
}
