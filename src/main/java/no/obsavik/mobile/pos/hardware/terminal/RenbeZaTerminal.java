package no.obsavik.mobile.pos.hardware.terminal;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.renbeza.client.Client;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Renbeza;
import io.renbeza.client.Request;
import io.renbeza.client.Tier;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Tipping;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.GetBatches;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.RefundTransaction;
import io.renbeza.client.transaction.StoreCard;
import io.renbeza.client.transaction.TransactionAction;
import io.renbeza.client.transaction.TransactionRequestOptions;
import kotlin.Unit;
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

/**
 * Renbeza app on the same device, through the Renbeza SDK: payments and refunds are requested
 * from the client's transaction manager and processed by the app; a reconciliation prints the
 * batches. The integrator comes from the RENBEZA_* parameters the back office sets.
 */
public class RenbeZaTerminal extends CardTerminal {

    /**
     * Column width passed to the SDK when the receipt is formatted.
     */
    private static final int RECEIPT_WIDTH = 40;

    /**
     * Built on first use; isOpen reports whether that has happened.
     */
    private Client client;
    private boolean inBankMode = false;
    private UUID currentOperationUUID = UUIDUtil.getTimeBasedUUID();
    private String orderUuid = null;

    public RenbeZaTerminal(CardTerminalConfig config) {
        super(config);
        terminalType = 9;
    }

    /**
     * The integrator is read from the RENBEZA_* parameters only when no client exists yet, with
     * empty strings for unset ones; later parameter changes do not reach an existing client.
     */
    private Client getClient() {
        if (client == null) {
            Integrator integrator = new Integrator(
                    DbAPI.Parameters.getString("RENBEZA_INTEGRATOR_ID", ""),
                    DbAPI.Parameters.getString("RENBEZA_MERCHANT", ""),
                    DbAPI.Parameters.getString("RENBEZA_CREDENTIALS", "").toCharArray(),
                    new IntegratorEnvironment.JavaEnvironment("obsavik-pos", ObsavikPOSApplication.getContext().getPackageName()),
                    null, null, null);
            Callable<ClientOptions> options = () -> new ClientOptions(ObsavikPOSApplication.getContext(), integrator);
            client = Renbeza.clientOrNew(options);
        }
        return client;
    }

    @Override
    public boolean isOpen() throws CardTerminalException {
        return client != null;
    }

    @Override
    public int open() throws CardTerminalException {
        getClient();
        return 1;
    }

    @Override
    public boolean isInBankMode() {
        return inBankMode;
    }

    @Override
    public boolean isConnected() {
        // No connection state is kept, so this is always true.
        return true;
    }

    @Override
    public int purchase(String orderUuid, TerminalRequest request) throws CardTerminalException {
        final Amount amount = start(orderUuid, request);
        return send(new PaymentTransaction() {
            @Override
            public Amount getAmount() {
                return amount;
            }

            @Override
            public String getPosReferenceNumber() {
                // The request uuid without dashes, so a 36 character UUID becomes a 32 character
                // reference.
                return request.getUuid().replace("-", "");
            }

            @Override
            public Scheme getScheme() {
                // No scheme, store card, surcharge or tipping is requested.
                return null;
            }

            @Override
            public StoreCard getStoreCard() {
                return null;
            }

            @Override
            public Boolean getSurcharge() {
                return null;
            }

            @Override
            public Tipping getTipping() {
                return null;
            }

            @Override
            public void onSuccess(Request req, Transaction transaction) {
                onTransaction(transaction);
            }

            @Override
            public void onFailure(Manager<?> manager, Request req, Failure failure) {
                onTransactionFailure(failure);
            }
        });
    }

    @Override
    public int refund(String orderUuid, TerminalRequest request) throws CardTerminalException {
        final Amount amount = start(orderUuid, request);
        return send(new RefundTransaction() {
            @Override
            public Amount getAmount() {
                return amount;
            }

            @Override
            public String getPosReferenceNumber() {
                return request.getUuid().replace("-", "");
            }

            @Override
            public Scheme getScheme() {
                return null;
            }

            @Override
            public void onSuccess(Request req, Transaction transaction) {
                onTransaction(transaction);
            }

            @Override
            public void onFailure(Manager<?> manager, Request req, Failure failure) {
                onTransactionFailure(failure);
            }
        });
    }

    /**
     * As in NetsTerminal: the request row is saved first, and a failed insert (-1) throws before
     * anything is sent to the app.
     */
    private Amount start(String orderUuid, TerminalRequest request) throws CardTerminalException {
        currentOperationUUID = UUID.fromString(request.getUuid());
        currentTerminalRequest = request;
        this.orderUuid = orderUuid;

        long insertId = -1;
        try {
            insertId = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                    .insert("TERMINAL_REQUEST", null, request.asContentValues());
        } catch (Exception e) {
            L.e("Renbeza", "purchase -> Error on accessing DB", e);
        }
        if (insertId < 0) {
            throw new CardTerminalException("Error saving request to DB");
        }

        EventBus.getInstance().postSticky(new CardTerminalDisplayTextEvent(getConfig().getUuid(), currentOperationUUID).setDisplayText("Processing.."));
        // Amount in the request's units, with the currency from DEFAULT_CURRENCY, NOK if unset.
        return new Amount(request.getTotalAmount(), DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK"));
    }

    private int send(TransactionAction<?> action) throws CardTerminalException {
        inBankMode = true;
        // Every request asks for a LOCAL receipt before process(); if the request is not sent,
        // bank mode is undone and the call throws.
        boolean sent = getClient().getTransactionManager().requestFor(action, null, request -> {
            request.<TransactionRequestOptions>options().setReceipt(Tier.LOCAL);
            request.process();
            return Unit.INSTANCE;
        });
        if (!sent) {
            inBankMode = false;
            throw new CardTerminalException("Renbeza request failed");
        }
        return 1;
    }

    private void onTransaction(Transaction transaction) {
        TerminalResponse response = new TerminalResponse();
        response.setResult(0);
        response.setResultData(transaction.toString());
        response.setTruncatedPan(transaction.getPartialPan());
        response.setSessionNumber(transaction.getRequestId());
        // Falls back to the requested total when the transaction has no amount; the value is cast
        // to int.
        response.setTotalAmount(transaction.getAmount() != null ? (int) transaction.getAmount().getValue() : currentTerminalRequest.getTotalAmount());
        response.setApplicationIdentifier(transaction.getAid() != null ? transaction.getAid().toString() : null);
        response.setIssuerId(998);
        // Null when the transaction has no receipt, so dispatch posts no print event.
        String receipt = transaction.getReceipt() != null ? transaction.getReceipt().format(RECEIPT_WIDTH, false, '-') : null;
        dispatchResponseResult(response, receipt);
    }

    private void onTransactionFailure(Failure failure) {
        TerminalResponse response = new TerminalResponse();
        response.setResult(2);
        response.setResultData(failure.getMessage());
        response.setRejectionSource(failure.getCode());
        dispatchResponseResult(response, null);
    }

    private void dispatchResponseResult(TerminalResponse response, String printText) {
        // Bank mode ends on every result, success or failure.
        inBankMode = false;
        try {
            if (currentOperationUUID != null) {
                response.setUuid(currentOperationUUID.toString());
                try {
                    ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                            .insert("TERMINAL_RESPONSE", null, response.asContentValues());
                } catch (Exception e) {
                    L.e("Renbeza", "Error on accessing DB", e);
                }
            }

            CardTerminalTransactionEvent terminalEvent;
            if (response.getResult() == 0) {
                if (!TextUtils.isEmpty(printText)) {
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
            orderUuid = null;
        } catch (Exception e) {
            L.e("Renbeza", "dispatchEvent error", e);
        }
    }

    @Override
    public int reconciliation(String operId) throws CardTerminalException {
        // Reconciliation only fetches the batches and posts them as print text, one toString line
        // per batch.
        boolean sent = getClient().getTransactionManager().requestFor(new GetBatches() {
            @Override
            public void onSuccess(Request request, List<? extends Batch> batches) {
                StringBuilder report = new StringBuilder();
                for (Batch batch : batches) {
                    report.append(batch.toString()).append('\n');
                }
                EventBus.getInstance().postSticky(new CardTerminalPrintTextEvent(getConfig().getUuid(), operId).setPrintText(report.toString()));
            }
        }, null, request -> {
            request.process();
            return Unit.INSTANCE;
        });
        if (!sent) {
            throw new CardTerminalException("Renbeza request failed");
        }
        return 1;
    }

    /**
     * Cancel, last receipt and the reports do nothing here and report success (1).
     */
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

    /**
     * Nothing to test, since no connection is held.
     */
    @Override
    public void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException {
    }
}
