/*
 * Sends a card payment for an order to a server endpoint instead of driving a local device.
 * purchase stores the request in the TERMINAL_REQUEST table, posts a sticky "Processing.." display
 * event, sets the order's payable amount from the request, then calls renbezaPayment on an IO
 * thread with the configured app id. A blank reply or an error is handled on the main thread by
 * closing the bank terminal dialog, resetting the pay fragment and showing a payment error; a
 * non-blank reply triggers nothing here. refund reuses the same path.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.PaymentErrorDialog;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Cloud-backed RenbeZa terminal: no local device, so lifecycle, report and reconciliation calls
 * return 1 without doing anything.
 */
public class RenbeZaCloudTerminal extends CardTerminal {

    /**
     * Starts as a fresh time-based UUID and is replaced by the request's uuid on each purchase.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    private String orderUuid = null;
    private final String appId;
    private final String requestId = null;

    public RenbeZaCloudTerminal(CardTerminalConfig cardTerminalConfig) {
        super(cardTerminalConfig);
        terminalType = 10;
        // App id taken from the ADDITIONAL connection property and sent with every payment
        // request.
        appId = cardTerminalConfig.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL);
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        // Open state follows the activity's connectivity, while isConnected always reports true.
        return MainActivity.getInstance().isConnected();
    }

    @Override
    public int open() throws CardTerminalException {
        return 1;
    }

    @Override
    public boolean isInBankMode() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public int close() throws CardTerminalException {
        return 1;
    }

    @Override
    public int reconciliation(String bankType) throws CardTerminalException {
        return 1;
    }

    @Override
    public int cancel(String bankType) throws CardTerminalException {
        return 1;
    }

    @Override
    public int printLastCardPaymentTransaction(String bankType) throws CardTerminalException {
        return 1;
    }

    @Override
    public int xreport(String bankType) throws CardTerminalException {
        return 1;
    }

    @Override
    public int zreport(String bankType) throws CardTerminalException {
        return 1;
    }

    @Override
    public int purchase(String uuidString, TerminalRequest terminalRequest) throws CardTerminalException {
        // UUID.fromString throws IllegalArgumentException for a malformed request uuid, before
        // anything is written to the database.
        currentOperationUUID = UUID.fromString(terminalRequest.getUuid());
        this.orderUuid = uuidString;

        long rowId;
        try {
            SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            // insert returns -1 on failure; exceptions are also mapped to -1, so both cases raise
            // the CardTerminalException below and stop the purchase.
            rowId = db.insert("TERMINAL_REQUEST", null, terminalRequest.asContentValues());
        } catch (Exception e) {
            L.e("Renbeza", "purchase -> Error on accessing DB", e);
            rowId = -1;
        }

        if (rowId < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        // Sticky posting keeps the message available to subscribers that register after it was
        // posted.
        final CardTerminalDisplayTextEvent  displayMessage = new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(terminalRequest.getUuid()));
        displayMessage.setDisplayText("Processing..");

        EventBus.getInstance().postSticky(displayMessage);

        final Order order = DbAPI.getOrder(uuidString);
        // The server receives the order with its payable amount set to the request total, not the
        // amount previously stored.
        order.setPayableAmount(Decimal.make(terminalRequest.getTotalAmount()));

        // The blocking execute call runs on the IO scheduler; results come back on the main thread
        // because the handler touches UI objects.
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                subscriber.onNext(Server.getInstance().getPendingService().renbezaPayment(appId, order).execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        // Errors reuse the blank-reply path by passing null, so a network failure
                        // and an empty body show the same error.
                        onNext(null);
                    }

                    @Override
                    public void onNext(String orderResponseString) {
                        // isBlank treats null, empty and whitespace-only bodies alike; each of
                        // them counts as a failed payment.
                        if (StringUtils.isBlank(orderResponseString)) { //Payment error
                            if (MainActivity.getInstance().getBankTerminalDialog() != null && MainActivity.getInstance().getBankTerminalDialog().isAdded()) {
                                MainActivity.getInstance().hideBankTerminalDialog();
                            }

                            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                                MainActivity.getInstance().getNumpadPayFragment().refreshPayments();
                                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                            }

                            PaymentErrorDialog.show(MainActivity.getInstance().getCartFragment());
                        }
                    }
                });

        // Returns 1 as soon as the call is scheduled, before the server answers, so the value says
        // nothing about the payment outcome.
        return 1;
    }

    @Override
    public int refund(String uuidString, TerminalRequest terminalRequest) throws CardTerminalException {
        // Refunds send the same renbezaPayment request as purchases, with the request total as the
        // payable amount.
        return purchase(uuidString, terminalRequest);
    }

    @Override
    public int reversal(TerminalRequest terminalRequest) throws CardTerminalException {
        return 1;
    }

    @Override
    public void testConnectionAndReconnectIfLost(String bankType) throws CardTerminalException {

    }
}
