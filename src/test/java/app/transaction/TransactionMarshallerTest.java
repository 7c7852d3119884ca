package app.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.PersistableBundle;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a.a.a.a.connection.Versions;
import app.crypto.constants.NetworkKeys;
import app.crypto.constants.NotifyCodes;
import app.crypto.constants.Outcome;
import app.dispatch.ClientImpl;
import app.dispatch.DetailedFailure;
import app.ipc.dispatch.BundleUtils;
import app.ipc.dispatch.ReadOnlyList;
import app.ipc.dispatch.RequestKey;
import app.ipc.dispatch.ProtocolVersion;
import app.sdk.common.util.ipc.KeyRegistry;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Request;
import io.renbeza.client.Tier;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.GetTransactions;
import io.renbeza.client.transaction.LoyaltyTransaction;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.TransactionAction;
import kotlin.Unit;
import io.renbeza.client.Action;

/**
 * The transaction marshaller's and manager's rules: what a request carries, how replies and options are
 * read and written, and which failures become client codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionMarshallerTest {

    /**
     * From protocol version 4, options travel nested inside extras; below it they go at the top
     * (see the options test).
     */
    private final ProtocolVersion version = Versions.getVersion4();
    /**
     * This key is shared by every request here, with request id "request-1".
     */
    private final RequestKey key = new RequestKey(null, "request-1", "req", null, null, null);
    private LoyaltyTransactionManager manager;
    private TransactionMarshaller marshaller;

    @Before
    public void setUp() {
        ClientImpl client = new ClientImpl(new ClientOptions(RuntimeEnvironment.getApplication(), new Integrator("integrator",
                "merchant", "0a1b".toCharArray(), new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null)));
        // The tests need createActionContext and mapFailure, hence the cast to the loyalty
        // manager.
        manager = (LoyaltyTransactionManager) client.getTransactionManager();
        marshaller = new TransactionMarshaller(client, client.getLog2());
    }

    private static final class Payment implements PaymentTransaction {
        @Override
        public Amount getAmount() {
            return new Amount(500, "NOK");
        }

        @Override
        public Scheme getScheme() {
            // Scheme id 2 is sent under the auth id key. Scheme.NO_SCHEME on the loyalty action
            // sends no id at all.
            return new Scheme(2, "Visa");
        }

        @Override
        public String getPosReferenceNumber() {
            return "ref1";
        }

        @Override
        public void onSuccess(Request request, Transaction result) {
        }
    }

    private static final class Loyalty implements LoyaltyTransaction {
        @Override
        public Amount getAmount() {
            return new Amount(200, "NOK");
        }

        @Override
        public Scheme getScheme() {
            return Scheme.NO_SCHEME;
        }

        @Override
        public void onAmount(Request request, io.renbeza.client.domain.LoyaltyToken loyaltyId, Action.Callback<Amount> callback) {
        }

        @Override
        public void onSuccess(Request request, Transaction result) {
        }
    }

    @Test
    public void paymentRequestCarriesAmountSchemeAndReferenceAndNoSchemeIsLeftOut() {
        PersistableBundle payment = marshaller.toBundle(null, key, manager.createActionContext(new Payment()), null, version);
        // The amount value goes out as a Long and the currency as its code, both at the top level
        // of the request.
        assertEquals(Long.valueOf(500), BundleUtils.INSTANCE.get(payment, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue()));
        assertEquals("NOK", BundleUtils.INSTANCE.get(payment, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency()));
        assertEquals(Integer.valueOf(2), BundleUtils.INSTANCE.get(payment, KeyRegistry.NetworkKeys.AuthKeys.INSTANCE.getId()));
        assertEquals("ref1", BundleUtils.INSTANCE.get(payment, KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE.getPosReferenceNumber()));

        PersistableBundle loyalty = marshaller.toBundle(null, key, manager.createActionContext(new Loyalty()), null, version);
        assertEquals(Long.valueOf(200), BundleUtils.INSTANCE.get(loyalty, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue()));
        assertNull(BundleUtils.INSTANCE.get(loyalty, KeyRegistry.NetworkKeys.AuthKeys.INSTANCE.getId()));
    }

    /** A booked payment as the Renbeza app sends it, with or without its counter. */
    private static PersistableBundle transaction(String requestId, boolean withCounter) {
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        PersistableBundle t = new PersistableBundle();
        BundleUtils.INSTANCE.put(t, k.getRequestId(), requestId);
        BundleUtils.INSTANCE.put(t, k.getToken(), "************1234");
        // The batch number is stored lowercase here; it reads back as "B7".
        BundleUtils.INSTANCE.put(t, k.getBatchNumber(), "b7");
        // An entry without a counter is dropped when a list is read.
        if (withCounter) BundleUtils.INSTANCE.put(t, k.getCounter(), "12");
        BundleUtils.INSTANCE.put(t, k.getTimestamp(), 1000L);
        BundleUtils.INSTANCE.put(t, k.getType(), "PURCHASE");
        BundleUtils.INSTANCE.put(t, k.getState(), "COMPLETED");
        BundleUtils.INSTANCE.put(t, k.getCvm(), "PIN");
        PersistableBundle amount = new PersistableBundle();
        BundleUtils.INSTANCE.put(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue(), 700L);
        BundleUtils.INSTANCE.put(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency(), "NOK");
        // Nested bundles are put under each key's string key directly rather than through
        // BundleUtils.
        t.putPersistableBundle(k.getAmount().getKey(), amount);
        PersistableBundle scheme = new PersistableBundle();
        BundleUtils.INSTANCE.put(scheme, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyA(), 2);
        BundleUtils.INSTANCE.put(scheme, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyB(), "Visa");
        t.putPersistableBundle(k.getScheme().getKey(), scheme);
        PersistableBundle card = new PersistableBundle();
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyA(), "A0000000031010");
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyB(), "Visa");
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyC(), "Visa");
        t.putPersistableBundle(k.getCard().getKey(), card);
        PersistableBundle acquirer = new PersistableBundle();
        BundleUtils.INSTANCE.put(acquirer, NetworkKeys.HostKeys.INSTANCE.getHostKeyA(), "acq");
        t.putPersistableBundle(k.getPoints().getKey(), acquirer);
        return t;
    }

    @Test
    public void transactionListDropsEntriesWithoutCounterAndPageCompletesAtTotal() throws Exception {
        PersistableBundle list = new PersistableBundle();
        // Stores the entry count, 2, matching the entries "0-" and "1-".
        list.putInt(String.valueOf("s".hashCode()), 2);
        list.putPersistableBundle("0-", transaction("t1", true));
        list.putPersistableBundle("1-", transaction("t2", false));
        KeyRegistry.NetworkKeys.PageKeys page = KeyRegistry.NetworkKeys.PageKeys.INSTANCE;
        // Page size 1 at offset 40 with a total of 40 reaches the total, so the page is marked
        // last.
        BundleUtils.INSTANCE.put(list, page.getSize(), 1);
        BundleUtils.INSTANCE.put(list, page.getOffset(), 40);
        BundleUtils.INSTANCE.put(list, page.getTotal(), 40);

        GetTransactions get = new GetTransactions() {
            @Override
            public String getBatchNumber() {
                return null;
            }

            @Override
            public Tier getOrigin() {
                return null;
            }

            @Override
            public void onSuccess(Request request, List<? extends Transaction> result) {
            }
        };
        Object result = marshaller.fromBundle(NotifyCodes.DEFAULT.getResultEvent(), key, get, list, null, null, version);
        assertTrue(String.valueOf(result), result instanceof ReadOnlyList);
        ReadOnlyList<?> transactions = (ReadOnlyList<?>) result;
        // t2 has no counter, so only t1 survives.
        assertEquals(1, transactions.size());
        Transaction transaction = (Transaction) transactions.get(0);
        assertEquals("t1", transaction.getRequestId());
        assertEquals("B7", transaction.getBatchNumber());
        assertEquals(700, transaction.getAmount().getValue());
        assertTrue(transactions.getChunkRange().getLast());
    }

    @Test
    public void optionsTravelNestedFromProtocol4AndAtTheTopBelowIt() {
        TransactionOptions options = manager.createRequestOptions(key);
        options.setCardHolderLocale(Locale.GERMANY);
        String localeKey = KeyRegistry.StorageKeys.OptionKeys.INSTANCE.getCardHolderLocale().getKey();
        String extrasKey = KeyRegistry.StorageKeys.INSTANCE.getExtras().getKey();

        // With version 4 the locale is kept off the top level and written as a language tag inside
        // the extras bundle.
        PersistableBundle nested = marshaller.writeHeaderWithExtras("p", key, null, options, Outcome.SUCCEEDED, null, version);
        assertFalse(nested.containsKey(localeKey));
        assertEquals("de-DE", nested.getPersistableBundle(extrasKey).getString(localeKey));

        // With version 1 the same option is written at the top level instead.
        PersistableBundle top = marshaller.writeHeaderWithExtras("p", key, null, options, Outcome.SUCCEEDED, null, Versions.getVersion1());
        assertEquals("de-DE", top.getString(localeKey));
    }

    private Request request(TransactionAction<?> action) {
        AtomicReference<Request> created = new AtomicReference<>();
        // The callback only captures the request and never processes it, so no service is bound.
        assertTrue(manager.requestFor(action, null, request -> {
            created.set(request);
            return Unit.INSTANCE;
        }));
        return created.get();
    }

    @Test
    public void remoteCausesAndDeclinedPaymentsMapToClientCodesButQueriesKeepTheirFailure() throws Exception {
        Request payment = request(new Payment());
        DetailedFailure gone = new DetailedFailure(null, null, null, null, 12010, null, 0, Tier.REMOTE, "v", "gone", null, false, null);
        // Remote code 12010 on a payment becomes client code 1800.
        assertEquals(1800, manager.mapFailure(gone, payment, null, null).getCode());

        PersistableBundle bundle = transaction("t1", true);
        BundleUtils.INSTANCE.put(bundle, KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE.getState(), "DECLINED");
        // A DECLINED state read from a payment reply gives the declined result passed to
        // mapFailure.
        Object declined = marshaller.fromBundle(NotifyCodes.DEFAULT.getResultEvent(), key, new Payment(), bundle, null, null, version);
        DetailedFailure failed = new DetailedFailure(null, null, null, null, 300, null, 0, Tier.REMOTE, "v", "failed", null, false, null);
        // With a declined result, a failed payment maps to 1000 and keeps the callback id it was
        // given (7).
        DetailedFailure mapped = manager.mapFailure(failed, payment, declined, 7);
        assertEquals(1000, mapped.getCode());
        assertEquals(Integer.valueOf(7), mapped.getCallbackId());

        Request query = request(new GetTransaction() {
            @Override
            public String getRequestId() {
                return "t1";
            }

            @Override
            public void onSuccess(Request request, Transaction result) {
            }
        });
        // A query is not remapped: the same failure keeps code 300, even with a declined result.
        assertEquals(300, manager.mapFailure(failed, query, declined, null).getCode());
    }
}
