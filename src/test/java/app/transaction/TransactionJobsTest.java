package app.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a.a.a.a.connection.ClientConnector;
import app.dispatch.ClientImpl;
import io.renbeza.ServerService;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.Tier;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.Receipt;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.domain.TransactionStates;
import io.renbeza.client.domain.TransactionTypes;
import io.renbeza.client.transaction.CancelTransaction;
import io.renbeza.client.transaction.GetBatches;
import io.renbeza.client.transaction.GetReceipt;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.GetTransactions;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.RefundTransaction;
import io.renbeza.client.transaction.TransactionAction;
import io.renbeza.client.transaction.TransactionManager;
import kotlin.Unit;

/**
 * The transaction jobs as the POS starts them: an action handed to the transaction manager,
 * processed and answered by the stand-in Renbeza app.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {

    /**
     * Registering this name makes the client's bind reach the in-process service.
     */
    private final ComponentName component = new ComponentName("io.renbeza", "io.renbeza.ServerService");
    private ServerService server;
    private TransactionManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        server = Robolectric.setupService(ServerService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, server.onBind(new Intent()));
        // The client is built directly, not through the registry, so tearDown only disposes the
        // connector and the service.
        ClientImpl client = new ClientImpl(new ClientOptions(app, new Integrator("integrator", "merchant", "0a1b".toCharArray(),
                new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null)));
        manager = client.getTransactionManager();
    }

    @After
    public void tearDown() {
        ClientConnector.ConnectorFactory.dispose();
        server.onDestroy();
    }

    /** The result or failure of one action, with the main looper run until it arrives. */
    private static final class Outcome<R> {
        /**
         * It holds either the result or the Failure, hence the Object type.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        void set(Object result) {
            // Only the first answer is kept; a later callback cannot overwrite it.
            value.compareAndSet(null, result);
        }

        /**
         * Returns null after 10 s without an answer. Callbacks arrive only while the main looper
         * is idled.
         */
        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return value.get();
        }
    }

    private Object send(TransactionAction<?> action, Outcome<?> outcome) throws InterruptedException {
        // requestFor returns false when it does not take the action. The request it hands over is
        // processed at once.
        assertTrue(manager.requestFor(action, null, request -> {
            request.process();
            return Unit.INSTANCE;
        }));
        Object result = outcome.await();
        assertNotNull("no answer to " + action, result);
        return result;
    }

    private Object pay(long value, String posReference) throws InterruptedException {
        Outcome<Transaction> outcome = new Outcome<>();
        return send(new PaymentTransaction() {
            @Override
            public Amount getAmount() {
                return new Amount(value, "NOK");
            }

            @Override
            public String getPosReferenceNumber() {
                return posReference;
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                outcome.set(failure);
            }
        }, outcome);
    }

    private Object refund(long value) throws InterruptedException {
        Outcome<Transaction> outcome = new Outcome<>();
        return send(new RefundTransaction() {
            @Override
            public Amount getAmount() {
                return new Amount(value, "NOK");
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                outcome.set(failure);
            }
        }, outcome);
    }

    @Test
    public void paymentIsBookedForTheAmountAsked() throws Exception {
        Object result = pay(12500, "pos1");
        assertTrue(String.valueOf(result), result instanceof Transaction);
        Transaction transaction = (Transaction) result;
        assertEquals(12500, transaction.getAmount().getValue());
        assertEquals("NOK", transaction.getAmount().getCurrency().getCurrencyCode());
        assertEquals("pos1", transaction.getPosReferenceNumber());
        // A payment books as a COMPLETED PURCHASE, and the terminal id comes from the server.
        assertEquals(TransactionTypes.PURCHASE, transaction.getType());
        assertEquals(TransactionStates.COMPLETED, transaction.getState());
        assertEquals("T-0001", transaction.getTerminalId());
    }

    @Test
    public void refundWithinThePaidTotalIsBookedAndAboveItIsRefused() throws Exception {
        pay(1000, null);
        Object refunded = refund(400);
        assertTrue(String.valueOf(refunded), refunded instanceof Transaction);
        assertEquals(TransactionTypes.REFUND, ((Transaction) refunded).getType());

        // 700 is below the 1000 paid, yet it is refused: with the 400 already refunded the total
        // would reach 1100.
        Object refused = refund(700);
        assertTrue(String.valueOf(refused), refused instanceof Failure);
    }

    @Test
    public void getTransactionFindsThePaymentAndCancellationCancelsIt() throws Exception {
        // The request id from the payment's result is the key used to find and cancel it.
        Transaction paid = (Transaction) pay(500, null);

        Outcome<Transaction> found = new Outcome<>();
        Object result = send(new GetTransaction() {
            @Override
            public String getRequestId() {
                return paid.getRequestId();
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
                found.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                found.set(failure);
            }
        }, found);
        assertTrue(String.valueOf(result), result instanceof Transaction);
        assertEquals(paid.getRequestId(), ((Transaction) result).getRequestId());

        Outcome<Transaction> cancelled = new Outcome<>();
        result = send(new CancelTransaction() {
            @Override
            public String getRequestId() {
                return paid.getRequestId();
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
                cancelled.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                cancelled.set(failure);
            }
        }, cancelled);
        assertTrue(String.valueOf(result), result instanceof Transaction);
        assertEquals(TransactionStates.CANCELLED, ((Transaction) result).getState());
    }

    @Test
    public void batchTotalsThePaymentsLessTheRefunds() throws Exception {
        // Expected batch total: 1000 + 2500 - 500 = 3000, all in the one batch numbered "1".
        pay(1000, null);
        pay(2500, null);
        refund(500);

        Outcome<List<? extends Batch>> outcome = new Outcome<>();
        Object result = send(new GetBatches() {
            @Override
            public void onSuccess(Request request, List<? extends Batch> result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                outcome.set(failure);
            }
        }, outcome);
        assertTrue(String.valueOf(result), result instanceof List);
        List<?> batches = (List<?>) result;
        assertEquals(1, batches.size());
        Batch batch = (Batch) batches.get(0);
        assertEquals("1", batch.getBatchNumber());
        assertEquals(3000, batch.getAmount().getValue());
    }

    @Test
    public void receiptAndTransactionListComeFromTheBookedPayments() throws Exception {
        Transaction first = (Transaction) pay(300, null);
        Transaction second = (Transaction) pay(400, null);

        Outcome<Receipt> receipt = new Outcome<>();
        Object result = send(new GetReceipt() {
            @Override
            public String getRequestId() {
                return second.getRequestId();
            }

            @Override
            public void onSuccess(Request request, Receipt result) {
                receipt.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                receipt.set(failure);
            }
        }, receipt);
        assertTrue(String.valueOf(result), result instanceof Receipt);
        assertEquals(second.getRequestId(), ((Receipt) result).getRequestId());
        // The locale reads nb-NO even though the request never set one.
        assertEquals(Locale.forLanguageTag("nb-NO"), ((Receipt) result).getLocale());

        Outcome<List<? extends Transaction>> list = new Outcome<>();
        result = send(new GetTransactions() {
            // Each test gets a fresh service, so batch "1" holds just the two payments above.
            @Override
            public String getBatchNumber() {
                return "1";
            }

            @Override
            public Tier getOrigin() {
                return Tier.REMOTE;
            }

            @Override
            public void onSuccess(Request request, List<? extends Transaction> result) {
                list.set(result);
            }

            @Override
            public void onFailure(Manager<?> manager, Request request, Failure failure) {
                list.set(failure);
            }
        }, list);
        assertTrue(String.valueOf(result), result instanceof List);
        List<?> transactions = (List<?>) result;
        assertEquals(2, transactions.size());
        // The list keeps booking order, first payment first.
        assertEquals(first.getRequestId(), ((Transaction) transactions.get(0)).getRequestId());
        assertEquals(second.getRequestId(), ((Transaction) transactions.get(1)).getRequestId());
    }
}
