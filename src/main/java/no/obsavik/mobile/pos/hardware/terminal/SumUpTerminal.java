package no.obsavik.mobile.pos.hardware.terminal;

import android.text.TextUtils;

import com.fenvevo.merchant.api.SumUpAPI;
import com.fenvevo.merchant.api.SumUpPayment;

import java.util.UUID;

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
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.ReceiptHelper;
import no.obsavik.mobile.pos.util.UUIDUtil;

/**
 * SumUp card reader through the SumUp app: a payment opens the app with the affiliate key (the
 * ADDITIONAL property); its result comes back to the activity, and SumUpTransactionAsync turns it
 * into the response handed to dispatchResponseResult. SumUp has no refunds, reports or
 * reconciliation from the POS.
 */
public class SumUpTerminal extends CardTerminal {

    /**
     * Passed to openPaymentActivity so the SumUp result delivered back to the activity can be told
     * apart from other activity results.
     */
    public static final int REQUEST_CODE = 0x5350;

    private final String affiliateKey;
    private boolean inBankMode = false;
    /**
     * Starts with a generated id, so dispatchResponseResult always has an operation id even before
     * the first purchase.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    private String orderUuid = null;

    public SumUpTerminal(CardTerminalConfig config) {
        super(config);
        terminalType = 3;
        affiliateKey = config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL);
    }

    /**
     * Always true: the reader is reached through the SumUp app, so there is no connection to open
     * or hold.
     */
    @Override
    public boolean isOpen() throws CardTerminalException {
        return true;
    }

    @Override
    public int open() throws CardTerminalException {
        return 1;
    }

    @Override
    public boolean isInBankMode() {
        return inBankMode;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Order matters: the request is saved to TERMINAL_REQUEST before the SumUp app is opened, so
     * no payment starts without a stored request.
     */
    @Override
    public int purchase(String orderUuid, TerminalRequest request) throws CardTerminalException {
        // The request uuid must parse as a UUID; otherwise UUID.fromString throws
        // IllegalArgumentException before anything is saved.
        currentOperationUUID = UUID.fromString(request.getUuid());
        currentTerminalRequest = request;
        this.orderUuid = orderUuid;

        long insertId = -1;
        try {
            insertId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                    .insert("TERMINAL_REQUEST", null, request.asContentValues());
        } catch (Exception e) {
            L.e("SumUpTerminal", "purchase -> Error on accessing DB", e);
        }
        // insertId stays -1 both when the insert throws and when SQLiteDatabase.insert reports
        // failure by returning -1.
        if (insertId < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        SumUpPayment payment;
        try {
            payment = SumUpPayment.builder()
                    .affiliateKey(affiliateKey)
                    .productAmount(request.getTotalAmount() / 100.0)
                    .currency(getCurrency())
                    .foreignTransactionId(request.getUuid())
                    .skipSuccessScreen()
                    .build();
        } catch (IllegalArgumentException e) {
            // Builder validation errors are rethrown as CardTerminalException, so callers handle a
            // single exception type.
            throw new CardTerminalException(e.getMessage(), e);
        }

        // Stays true until dispatchResponseResult reports the outcome.
        inBankMode = true;
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), currentOperationUUID).setDisplayText("SumUp.."));
        SumUpAPI.openPaymentActivity(MainActivity.getInstance(), payment, REQUEST_CODE);
        // Returns once the SumUp app is opened; the payment result arrives later through
        // dispatchResponseResult.
        return 1;
    }

    /**
     * Matches DEFAULT_CURRENCY ignoring case and surrounding spaces, e.g. " eur " gives EUR; an
     * unknown code such as "XYZ" falls back to NOK.
     */
    private SumUpPayment.Currency getCurrency() {
        String code = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim();
        for (SumUpPayment.Currency currency : SumUpPayment.Currency.values()) {
            if (currency.getIsoCode().equalsIgnoreCase(code)) {
                return currency;
            }
        }
        return SumUpPayment.Currency.NOK;
    }

    @Override
    public int refund(String orderUuid, TerminalRequest request) throws CardTerminalException {
        throw new CardTerminalException("Refund is not supported by " + getConfig().getProvider());
    }

    /**
     * reconciliation, cancel, printLast and the reports do nothing and report 1.
     */
    @Override
    public int reconciliation(String operId) throws CardTerminalException {
        return 1;
    }

    @Override
    public int cancel(String operId) throws CardTerminalException {
        return 1;
    }

    @Override
    public int printLastCardPaymentTransaction(String operId) throws CardTerminalException {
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
    public void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException {
    }

    /**
     * Bank mode is cleared first, so the terminal is freed even if something below throws.
     */
    public void dispatchResponseResult(TerminalResponse response, String printText) {
        inBankMode = false;
        try {
            if (currentOperationUUID != null) {
                // The response is stored under the operation id, so its TERMINAL_RESPONSE row
                // shares the UUID of the request row.
                response.setUuid(currentOperationUUID.toString());
                try {
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_RESPONSE", null, response.asContentValues());
                } catch (Exception e) {
                    // A failed save is only logged; the events below are still posted.
                    L.e("SumUpTerminal", "Error on accessing DB", e);
                }
            }

            CardTerminalTransactionEvent terminalEvent;
            // Result 0 means approved; any other value posts a failed event.
            if (response.getResult() == 0) {
                if (!TextUtils.isEmpty(printText)) {
                    // A receipt is only saved when an order is known and the text is printable;
                    // the print event is posted either way, unformatted if not saved.
                    if (orderUuid != null && ReceiptHelper.canPrint(printText)) {
                        printText = ReceiptHelper.formatPrint(printText);
                        Receipt receipt = DbAPI.saveReceipt(orderUuid, printText);
                        Cart cart = Cart.INSTANCE;
                        if (cart.hasActiveOrder() && receipt.getUuid().equals(cart.getOrder().getUuid())) {
                            cart.getOrder().addReceipt(receipt);
                        }
                    }
                    EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), response)
                            .setPrintText(printText)
                            .setRequestUuid(currentOperationUUID.toString()));
                }
                terminalEvent = new CardTerminalTransactionCompleteEvent(getConfig().getUuid(), response);
            } else {
                terminalEvent = new CardTerminalTransactionFailedEvent(getConfig().getUuid(), response);
            }
            terminalEvent.setTerminalResponse(response);
            EventBus.getInstance().postSticky(terminalEvent);
            // Cleared only after the events are posted; an exception above leaves it set.
            orderUuid = null;
        } catch (Exception e) {
            // Exceptions are logged and never reach the caller.
            L.e("SumUpTerminal", "dispatchEvent error", e);
        }
    }
}
