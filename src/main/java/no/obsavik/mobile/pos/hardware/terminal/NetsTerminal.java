package no.obsavik.mobile.pos.hardware.terminal;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import eu.quamera.baxi.client.AdministrationArgs;
import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.client.BaxiCtrlEventListener;
import eu.quamera.baxi.client.LocalModeEventArgs;
import eu.quamera.baxi.client.TransferAmountArgs;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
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
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.ReceiptHelper;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Nets terminal through BAXI: on the network the terminal connects to BAXI's socket listener
 * (the port given after the ip, host:port), over Bluetooth BAXI's ingenico driver reaches the
 * device. Transfer amount and administration start the job; BAXI answers with display and print
 * texts and the local mode result.
 */
public class NetsTerminal extends CardTerminal implements BaxiCtrlEventListener {

    /**
     * Listener port over Bluetooth, and on the network when the ip has no valid port after its
     * last colon.
     */
    private static final int DEFAULT_PORT = 6001;

    private static final int TRANSFER_PURCHASE = 0x30;
    private static final int TRANSFER_RETURN = 0x31;
    private static final int TRANSFER_REVERSAL = 0x32;
    private static final int TRANSFER_NONE = 0x30;

    private static final int ADM_RECONCILIATION = 0x3130;
    private static final int ADM_CANCEL = 0x3132;
    private static final int ADM_X_REPORT = 0x3136;
    private static final int ADM_Z_REPORT = 0x3137;
    private static final int ADM_LAST_RECEIPT = 0x313C;

    private final BaxiCtrl baxi;
    private boolean connected = false;
    private boolean inBankMode = false;
    private boolean inTransaction = false;

    /**
     * Starts with a fresh time-based id, so display events before the first transfer carry a
     * non-null operation id.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    private String orderUuid = null;
    /**
     * Receipt lines printed during a transfer; emptied when each job starts and handed on in
     * OnLocalMode.
     */
    private final StringBuilder printText = new StringBuilder();

    /**
     * BAXI is configured before its properties file is written and the listener added, then
     * opened; an open failure is only logged, so the object is still built.
     */
    public NetsTerminal(CardTerminalConfig config) {
        super(config);
        terminalType = 1;

        Context context = ObsavikPOSApplication.getContext();
        baxi = new BaxiCtrl(context);
        // Bluetooth uses the ingenico driver on the DEVICE property; any other type is treated as
        // network.
        if (CardTerminalConnectionType.fromString(config.getType()) == CardTerminalConnectionType.BLUETOOTH) {
            baxi.setSerialDriver("ingenico");
            baxi.setDeviceString(config.getConnectionProperties().get(CardTerminalProperty.DEVICE));
            baxi.setSocketListenerPort(DEFAULT_PORT);
        } else {
            baxi.setSerialDriver("ip");
            baxi.setSocketListenerPort(listenerPort(config.getConnectionProperties().get(CardTerminalProperty.IP)));
        }
        baxi.setVendorInfoExtended("OBSAVIK;POS;" + ObsavikPOSApplication.getVersionName());
        baxi.setTraceLevel(0);
        baxi.setTerminalReady(0);
        baxi.writePropertiesToFile();
        baxi.addBaxiCtrlEventListener(this);
        // listening from the start, so the terminal can connect before the first payment
        try {
            open();
        } catch (CardTerminalException e) {
            L.e(e);
        }
    }

    /** BAXI takes a 4 character operator id. */
    private static String operId(String id) {
        // Example: "7" becomes "0007", "12345" keeps its last four, "2345", and null becomes
        // "0000".
        String padded = StringUtils.leftPad(id != null ? id : "", 4, '0');
        return padded.substring(padded.length() - 4);
    }

    private static int listenerPort(String ip) {
        if (ip != null && ip.contains(":")) {
            try {
                return Integer.parseInt(ip.substring(ip.lastIndexOf(':') + 1).trim());
            } catch (NumberFormatException e) {
                L.e(e);
            }
        }
        return DEFAULT_PORT;
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        return baxi.isOpen();
    }

    @Override
    public int open() throws CardTerminalException {
        // Opening twice is a no-op returning 1, so the reconnect check can call this freely.
        if (baxi.isOpen()) {
            return 1;
        }
        int result = baxi.open();
        if (result != 1) {
            throw new CardTerminalException("BAXI open failed: " + baxi.getMethodRejectInfo());
        }
        return result;
    }

    @Override
    public int close() throws CardTerminalException {
        // Flags are cleared before BAXI closes, so they read false whatever close returns.
        connected = false;
        inBankMode = false;
        return baxi.close();
    }

    @Override
    public boolean isInBankMode() {
        return inBankMode;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int purchase(String orderUuid, TerminalRequest request) throws CardTerminalException {
        return transfer(orderUuid, request, TRANSFER_PURCHASE);
    }

    @Override
    public int refund(String orderUuid, TerminalRequest request) throws CardTerminalException {
        return transfer(orderUuid, request, TRANSFER_RETURN);
    }

    @Override
    public int reversal(TerminalRequest request) throws CardTerminalException {
        return transfer(orderUuid, request, TRANSFER_REVERSAL);
    }

    private int transfer(String orderUuid, TerminalRequest request, int type) throws CardTerminalException {
        // The request uuid must parse as a UUID; otherwise IllegalArgumentException comes before
        // anything is saved.
        currentOperationUUID = UUID.fromString(request.getUuid());
        currentTerminalRequest = request;
        this.orderUuid = orderUuid;

        // The request row is saved before BAXI is asked; a failed insert (-1) or DB error stops
        // the payment before the terminal is contacted.
        long insertId = -1;
        try {
            insertId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                    .insert("TERMINAL_REQUEST", null, request.asContentValues());
        } catch (Exception e) {
            L.e("NetsTerminal", "transfer -> Error on accessing DB", e);
        }
        if (insertId < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        TransferAmountArgs args = new TransferAmountArgs();
        args.setOperID(operId(request.getOperID()));
        args.setType1(type);
        args.setAmount1(request.getTotalAmount());
        // Slot 1 carries the amount, slot 2 is zero and slot 3 carries the VAT amount.
        args.setType2(TRANSFER_NONE);
        args.setAmount2(0);
        args.setType3(TRANSFER_NONE);
        args.setAmount3(request.getVatAmount());
        args.setHostData(request.getHostData());
        args.setArticleDetails(request.getArticleDetails());
        args.setPaymentConditionCode(request.getPaymentConditionCode());
        args.setAuthCode(request.getOfflineTransactionAuthCode());
        args.setOptionalData(request.getOptionalData());

        // Set before the call so the print texts and local mode result that follow are collected
        // as this transaction's; undone if BAXI rejects the call.
        printText.setLength(0);
        inBankMode = true;
        inTransaction = true;
        if (baxi.transferAmount(args) != 1) {
            inBankMode = false;
            inTransaction = false;
            throw new CardTerminalException("Transfer amount rejected: " + baxi.getMethodRejectInfo());
        }
        return 1;
    }

    private int administration(String operId, int admCode) throws CardTerminalException {
        AdministrationArgs args = new AdministrationArgs();
        args.AdmCode = admCode;
        args.OperID = operId(operId);
        // Administration leaves inTransaction false, so its print texts are posted one by one and
        // its local mode result is not dispatched.
        printText.setLength(0);
        if (baxi.administration(args) != 1) {
            throw new CardTerminalException("Administration rejected: " + baxi.getMethodRejectInfo());
        }
        return 1;
    }

    @Override
    public int reconciliation(String operId) throws CardTerminalException {
        // Reconciliation posts its own display text, keyed by the operator id rather than an
        // operation id.
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), operId).setDisplayText("Avstemming.."));
        return administration(operId, ADM_RECONCILIATION);
    }

    @Override
    public int cancel(String operId) throws CardTerminalException {
        return administration(operId, ADM_CANCEL);
    }

    @Override
    public int printLastCardPaymentTransaction(String operId) throws CardTerminalException {
        return administration(operId, ADM_LAST_RECEIPT);
    }

    @Override
    public int xreport(String operId) throws CardTerminalException {
        return administration(operId, ADM_X_REPORT);
    }

    @Override
    public int zreport(String operId) throws CardTerminalException {
        return administration(operId, ADM_Z_REPORT);
    }

    @Override
    public void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException {
        if (!baxi.isOpen()) {
            open();
        }
    }

    private void dispatchResponseResult(TerminalResponse response, String receipt) {
        // cleared before the events go out: a payment started on them keeps its own order
        String orderUuid = this.orderUuid;
        this.orderUuid = null;
        try {
            // The response row takes the request's uuid, pairing it with the TERMINAL_REQUEST row;
            // a DB error is logged and dispatch goes on.
            if (currentOperationUUID != null) {
                response.setUuid(currentOperationUUID.toString());
                try {
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_RESPONSE", null, response.asContentValues());
                } catch (Exception e) {
                    L.e("NetsTerminal", "LocalMode -> Error on accessing DB", e);
                }
            }

            CardTerminalTransactionEvent terminalEvent;
            // Result 0 means accepted (see toTerminalResponse); only then is a receipt saved and a
            // print event posted.
            if (response.getResult() == 0) {
                if (!TextUtils.isEmpty(receipt)) {
                    // Saved only when an order is known; a save error is logged and the print
                    // event still goes out, formatted if formatting succeeded.
                    if (orderUuid != null && ReceiptHelper.canPrint(receipt)) {
                        try {
                            receipt = ReceiptHelper.formatPrint(receipt);
                            Receipt saved = DbAPI.saveReceipt(orderUuid, receipt);
                            Cart cart = Cart.INSTANCE;
                            if (cart.hasActiveOrder() && saved.getUuid().equals(cart.getOrder().getUuid())) {
                                cart.getOrder().addReceipt(saved);
                            }
                        } catch (Exception e) {
                            L.e("NetsTerminal", "dispatchEvent receipt error", e);
                        }
                    }
                    EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response)
                            .setPrintText(receipt)
                            .setRequestUuid(currentOperationUUID.toString()));
                }
                terminalEvent = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response);
            } else {
                terminalEvent = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response);
            }
            terminalEvent.setTerminalResponse(response);
            EventBus.getInstance().postSticky(terminalEvent);
        } catch (Exception e) {
            L.e("NetsTerminal", "dispatchEvent error", e);
        }
    }

    private static TerminalResponse toTerminalResponse(LocalModeEventArgs args) {
        TerminalResponse response = new TerminalResponse();
        // BAXI: 1 accepted, 3 accepted with signature; anything else is not a payment
        response.setResult(args.Result == 1 || args.Result == 3 ? 0 : 2);
        response.setResultData(args.ResultData);
        response.setIssuerId(args.IssuerId);
        response.setTruncatedPan(args.TruncatedPan);
        response.setTimestamp(args.Timestamp);
        response.setVerificationMethod(args.VerificationMethod);
        response.setSessionNumber(args.SessionNumber);
        response.setStanAuth(args.StanAuth);
        response.setSequenceNumber(args.SequenceNumber);
        response.setTotalAmount(args.TotalAmount);
        response.setRejectionSource(args.RejectionSource);
        response.setRejectionReason(args.RejectionReason);
        response.setTipAmount(args.TipAmount);
        response.setSurchargeAmount(args.SurchargeAmount);
        response.setTerminalID(args.TerminalID);
        response.setAcquirerMerchantID(args.AcquirerMerchantID);
        response.setCardIssuerName(args.CardIssuerName);
        response.setResponseCode(args.ResponseCode);
        response.setApplicationIdentifier(args.AID);
        response.setTerminalVerificationResult(args.TVR);
        response.setTerminalStatusInformation(args.TSI);
        response.setApplicationTransactionCounter(args.ATC);
        response.setApplicationEffectiveData(args.AED);
        response.setIssuerActionCode(args.IAC);
        response.setOrganisationNumber(args.OrganisationNumber);
        response.setBankAgent(args.BankAgent);
        response.setAccountType(args.AccountType);
        response.setOptionalData(args.OptionalData);
        return response;
    }

    @Override
    public void OnStdRsp(String responseCode) {
        L.d("NetsTerminal", "OnStdRsp " + responseCode);
    }

    @Override
    public void OnPrintText(String text) {
        // During a transfer lines are joined with newlines into one receipt; otherwise each text
        // is posted at once.
        if (inTransaction) {
            if (printText.length() > 0) {
                printText.append('\n');
            }
            printText.append(text);
        } else {
            EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), text).setPrintText(text));
        }
    }

    @Override
    public void OnDisplayText(int sourceId, int textId, String text) {
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), currentOperationUUID).setDisplayText(text));
    }

    @Override
    public void OnLocalMode(LocalModeEventArgs args) {
        // Any local mode result ends bank mode; only one for a pending transfer is dispatched, and
        // only once, since inTransaction is cleared first.
        inBankMode = false;
        if (!inTransaction) {
            return;
        }
        inTransaction = false;
        String receipt = printText.toString();
        printText.setLength(0);
        dispatchResponseResult(toTerminalResponse(args), receipt);
    }

    @Override
    public void OnLastFinancialResult(LocalModeEventArgs args) {
        // Handled exactly like a local mode result, so it is dispatched only while a transfer is
        // pending.
        OnLocalMode(args);
    }

    @Override
    public void OnTerminalReady() {
        // Terminal ready or a socket connection marks the terminal connected; only a disconnect or
        // close clears it.
        connected = true;
    }

    @Override
    public void OnTLDReceived(String tldType, byte[] tldField) {
    }

    @Override
    public void OnJsonReceived(String json) {
    }

    @Override
    public void OnError(int errorCode, String errorString) {
        L.d("NetsTerminal", "OnError " + errorCode + " " + errorString);
        // An error during a transfer ends it as a rejection (result 2), with BAXI's error code as
        // rejection source and no receipt.
        if (inTransaction) {
            inTransaction = false;
            inBankMode = false;
            TerminalResponse response = new TerminalResponse();
            response.setResult(2);
            response.setResultData(errorString);
            response.setRejectionSource(errorCode);
            dispatchResponseResult(response, null);
        }
    }

    @Override
    public void OnBarcodeReader(String barcodeText) {
    }

    @Override
    public void OnSocketConnected() {
        connected = true;
    }

    @Override
    public void OnSocketDisconnected() {
        connected = false;
    }
}
