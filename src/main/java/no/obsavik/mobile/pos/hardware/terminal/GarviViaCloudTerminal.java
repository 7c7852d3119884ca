/*
 * Card terminal whose purchase saves the request to the local TERMINAL_REQUEST table, posts a
 * "Processing.." display event and sends the order to a server payment call on an IO thread,
 * handling the reply on the main thread. Only a blank or failed reply causes work here: the bank
 * terminal dialog is hidden, the numpad payment fragment is refreshed and dismissed, and a payment
 * error dialog is shown. Cancel sends an abort for the cart's current order, hides the same UI on
 * reply and deletes that order's terminal record. Refund reuses purchase, and the remaining
 * operations return 1 without doing anything.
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
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GarviViaCloudTerminal extends CardTerminal
{
    /**
     * Starts as a fresh time-based UUID so it is never null before the first purchase, which
     * replaces it with the request's UUID.
     */
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    private String orderUuid = null;
    private final String terminalId;
    private final String requestId = null;

    public GarviViaCloudTerminal(CardTerminalConfig config)
    {
        super(config);
        this.terminalType = 14;
        // Sent as the terminal identifier to both the payment and the abort call; a missing
        // ADDITIONAL property gives "PAX:null" through string concatenation.
        this.terminalId = "PAX:" + config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL);
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        // Open state follows the main activity's connection flag rather than any device link.
        return  MainActivity.getInstance().isConnected();
    }

    @Override
    public int open() throws CardTerminalException {
        return  1;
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
    public void testConnectionAndReconnectIfLost(String orderUuid) throws CardTerminalException {

    }

    @Override
    public int purchase(String orderUuid, TerminalRequest request) throws CardTerminalException
    {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, so a
        // malformed request fails here before anything is stored.
        currentOperationUUID = UUID.fromString(request.getUuid());
        this.orderUuid = orderUuid;
        long insert;

        try {
            SQLiteDatabase writableDb = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
            insert = writableDb.insert("TERMINAL_REQUEST", null, request.asContentValues());
        } catch (Exception e) {
            // Any exception while opening or writing the database becomes -1, so the single check
            // below turns both a failed insert and an exception into CardTerminalException.
            insert = -1;
            L.e("Garvivia", "purchase -> Error on accessing DB", e);
        }

        // SQLiteDatabase.insert returns -1 on failure, and in that case nothing is sent to the
        // server.
        if (insert < 0L)
            throw new CardTerminalException("Error saving request to DB");

        // Posted sticky so a subscriber that registers later still receives the latest display
        // text.
        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), UUID.fromString(request.getUuid())).setDisplayText("Processing.."));
        Order order = DbAPI.getOrder(orderUuid);
        // The payable amount sent to the server is the request total, overwriting whatever the
        // stored order held.
        order.setPayableAmount(Decimal.make(request.getTotalAmount()));

        // The blocking execute call runs on the IO scheduler, while the callbacks below run on the
        // main thread, where the UI calls are made.
        Observable.<String>create(subscriber -> {
            try {
                String body = Server.getInstance()
                        .getPendingService()
                        .garviviaPayment(terminalId, order)
                        .execute()
                        .body();

                subscriber.onNext(body);
                subscriber.onCompleted();
            }
            catch (Exception e)
            {
                subscriber.onError(e);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                L.e(throwable);
                // A failed call is handled like a blank response body.
                onNext(null);
            }

            @Override
            public void onNext(String body) {
                // A non-blank body is not acted on in this observer.
                if(StringUtils.isBlank(body))
                {
                    if(MainActivity.getInstance().getBankTerminalDialog() != null && MainActivity.getInstance().getBankTerminalDialog().isAdded())
                        MainActivity.getInstance().hideBankTerminalDialog();

                    if(MainActivity.getInstance().getNumpadPayFragment() != null) {
                        MainActivity.getInstance().getNumpadPayFragment().refreshPayments();
                        MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                    }

                    PaymentErrorDialog.show(MainActivity.getInstance().getCartFragment());
                }
            }
        });

        // Returns before the server replies, so the value does not reflect the payment outcome.
        return 1;
    }

    @Override
    public int cancel(String orderUuid) throws CardTerminalException
    {
        // The order to abort is taken from the cart, not from the argument; with no cart order
        // there is nothing to abort and 1 is returned.
        if(Cart.INSTANCE.getOrder() == null)
            return 1;
        // Captured once so the background call and the callback use the same UUID even if the cart
        // changes meanwhile.
        final String abortOrderUuid = Cart.INSTANCE.getOrder().getUuid();

        Observable.<Boolean>create(subscriber -> {
            try {
                Server.getInstance()
                        .getPendingService()
                        .abortGarviviaPayment(terminalId, abortOrderUuid)
                        .execute();

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
            catch (Exception e)
            {
                subscriber.onError(e);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A failed abort is only logged, so the dialog stays open and the order's terminal
                // record is kept.
                L.e(throwable);
            }

            @Override
            public void onNext(Boolean ignoredBody) {
                if(MainActivity.getInstance().getBankTerminalDialog() != null && MainActivity.getInstance().getBankTerminalDialog().isAdded())
                    MainActivity.getInstance().hideBankTerminalDialog();

                if(MainActivity.getInstance().getNumpadPayFragment() != null) {
                    MainActivity.getInstance().getNumpadPayFragment().refreshPayments();
                    MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                }

                // Runs only after the abort call returned without throwing.
                DbAPI.deleteOrderTerminal(abortOrderUuid);
            }
        });

        return 1;
    }

    @Override
    public int refund(String orderUuid, TerminalRequest request) throws CardTerminalException {
        // Refunds take the same path as purchases, with the request total sent as the payable
        // amount.
        return purchase(orderUuid, request);
    }

    @Override
    public int deposit(String orderUuid, TerminalRequest request, CardData cardData) throws CardTerminalException {
        // This and the remaining operations do nothing and report 1.
        return 1;
    }

    @Override
    public int reversal(TerminalRequest request) throws CardTerminalException {
        return 1;
    }

    @Override
    public int xreport(String orderUuid) throws CardTerminalException {
        return 1;
    }

    @Override
    public int zreport(String orderUuid) throws CardTerminalException {
        return 1;
    }

    @Override
    public int printLastCardPaymentTransaction(String orderUuid)  throws CardTerminalException{
        return 1;
    }

    @Override
    public int reconciliation(String orderUuid) throws CardTerminalException {
        return 1;
    }
}
