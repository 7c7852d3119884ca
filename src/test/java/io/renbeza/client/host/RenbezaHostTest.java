/*
 * Runs the client SDK against ServerService, which Robolectric creates and registers so that any
 * bind to its component name gets the service's binder. Each test issues calls through the SDK's
 * Caller and call methods and waits on the main looper for the answer. The Answer helper collects
 * one callback's result or failure while driving the looper, pay wraps a payment, and awaitFinal
 * waits on a Request that a sample returns. Fields of the service such as terminalId, storeName,
 * operator and the session id supply the values the tests compare against. Each test starts with
 * one client from Renbeza.clientOrNew and ends by disconnecting and disposing it and destroying
 * the service.
 */
package io.renbeza.client.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.renbeza.ServerService;
import io.renbeza.client.CallerCallback;
import io.renbeza.client.Capabilities;
import io.renbeza.client.CapabilitiesUtil;
import io.renbeza.client.Client;
import io.renbeza.client.ClientCompatibility;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.ClientStickiness;
import io.renbeza.client.Failure;
import io.renbeza.client.LogOptions;
import io.renbeza.client.OutputTypes;
import io.renbeza.client.OutputUtil;
import io.renbeza.client.Readiness;
import io.renbeza.client.Renbeza;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.RenbezaKeyTypes;
import io.renbeza.client.RenbezaTarget;
import io.renbeza.client.RenbezaTargetApp;
import io.renbeza.client.Request;
import io.renbeza.client.Tier;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.ConfigureAtRenbeza;
import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.config.ConfigureRenbezaOnStore;
import io.renbeza.client.config.GetCapabilities;
import io.renbeza.client.config.GetRenbezaKey;
import io.renbeza.client.config.GetRuntime;
import io.renbeza.client.config.GetStore;
import io.renbeza.client.config.GetStores;
import io.renbeza.client.config.LaunchRenbeza;
import io.renbeza.client.config.LoginAtRenbeza;
import io.renbeza.client.config.LoginRenbeza;
import io.renbeza.client.config.ReleaseRenbeza;
import io.renbeza.client.config.StoreReference;
import io.renbeza.client.config.StoreReferenceType;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.LateEncryptedPassword;
import io.renbeza.client.domain.LoyaltyToken;
import io.renbeza.client.domain.Receipt;
import io.renbeza.client.domain.Store;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.domain.TransactionStates;
import io.renbeza.client.domain.TransactionTypes;
import io.renbeza.client.domain.UsernamePassword;
import io.renbeza.client.samples.ProcessConfigSamples;
import io.renbeza.client.samples.ProcessTransactionCallSamples;
import io.renbeza.client.transaction.GetBatches;
import io.renbeza.client.transaction.GetReceipt;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.LoyaltyTransaction;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.RefundTransaction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK's public API against the stand-in Renbeza app, bound the way the SDK binds it: requests
 * go out through the SDK's own dispatch and the app's answers come back to the callers.
 */
@RunWith(RobolectricTestRunner.class)
public class RenbezaHostTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The package and class that the SDK binds to; removing this service from the package manager
     * makes the app unavailable.
     */
    private final ComponentName component = new ComponentName("io.renbeza", "io.renbeza.ServerService");
    private Application app;
    private ServerService host;
    private Client client;
    private Callable<ClientOptions> options;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service, and the binder from its onBind is handed to every bind
        // of component.
        host = Robolectric.setupService(ServerService.class);
        // The package manager must know the service, or the SDK finds no app, as the test that
        // removes it shows.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, host.onBind(new Intent()));
        // As on a device: unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Kept as a Callable so the options are built only when clientOrNew needs a new client;
        // the log test calls it again to reuse its Integrator.
        options = () -> new ClientOptions(app, new Integrator("integrator", "merchant",
                "0a1b".toCharArray(), new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null));
        client = Renbeza.clientOrNew(options);
    }

    @After
    public void tearDown() {
        // Disposing a client leaves its connector as it is: the session ends first, so that no
        // connector of this test pings on into the next one.
        client.getClientManager().disconnect("test over");
        Renbeza.disposeClient();
        host.onDestroy();
    }

    /**
     * The answer to one call, with the main looper run until it comes (at most 10 s); its clock
     * moves on with the wait, so the SDK's delayed retries run as they would on a device.
     */
    private static final class Answer<T> implements CallerCallback<T> {
        /**
         * Volatile because await reads it in a loop; result and failure are written before done,
         * so they are visible once done is seen as true.
         */
        private volatile boolean done;
        private T result;
        private Failure failure;

        @Override
        public void invoke(T result, Failure failure) {
            this.result = result;
            this.failure = failure;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            // Each round advances the main looper's clock by 10 ms and sleeps 10 ms of real time,
            // for at most 10 s of real time, so work from other threads can post to the looper and
            // delayed tasks fall due.
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }

        T result() throws InterruptedException {
            await();
            // Fails with the failure's text if the call failed; a null result without a failure
            // passes.
            assertNull(String.valueOf(failure), failure);
            return result;
        }

        Failure failure() throws InterruptedException {
            await();
            // The reverse check: getting a result instead of a failure fails the test and names
            // that result.
            assertNotNull("no failure but " + result, failure);
            return failure;
        }
    }

    /** Runs the main looper until [request] is final (at most 10 s). */
    private static void awaitFinal(Request request) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Same loop as Answer.await, but it ends on the request's own final state rather than on a
        // callback.
        while (!request.getState().getFinal() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(request), request.getState().getFinal());
    }

    /**
     * Pays value in currency with the POS reference "pos" + value (12500 gives "pos12500") and
     * returns the booked transaction; a null request from call fails the test at once.
     */
    private Transaction pay(long value, String currency) throws InterruptedException {
        Answer<Transaction> paid = new Answer<>();
        assertNotNull(PaymentTransaction.Caller.call(client.getTransactionManager(), new Amount(value, currency), null,
                "pos" + value, null, null, null, true, null, paid));
        return paid.result();
    }

    @Test
    public void clientOrNewKeepsOneClientThatFindsTheRenbezaAppReady() throws Exception {
        // If clientOrNew asked for options again, this would throw, so getting the same instance
        // back proves the first client was kept.
        Callable<ClientOptions> again = () -> {
            throw new AssertionError("options asked for a second client");
        };
        assertSame(client, Renbeza.clientOrNew(again));

        Answer<Set<RenbezaTargetApp>> targets = new Answer<>();
        client.getClientManager().targets(targets);
        RenbezaTargetApp target = targets.result().iterator().next();
        assertEquals("io.renbeza", target.getPackageName());
        assertEquals(RenbezaTarget.PRODUCTION, target.getTarget());

        Answer<Readiness> readiness = new Answer<>();
        CapabilitiesUtil.readiness(client.getClientManager(), readiness);
        // Before any login, the app reports itself configured but not authenticated.
        Readiness notLoggedIn = readiness.result();
        assertTrue(notLoggedIn.getConfigured());
        assertFalse(notLoggedIn.getAuthenticated());
        // once the operator has logged in at the app, the next session finds it ready
        Answer<Boolean> login = new Answer<>();
        assertNotNull(LoginAtRenbeza.call(client.getConfigManager(), false, null, null, login));
        assertTrue(login.result());
        // Ending the session makes the readiness call below open a new one, which sees the
        // logged-in state.
        client.getClientManager().disconnect("logged in");
        Answer<Readiness> loggedIn = new Answer<>();
        CapabilitiesUtil.readiness(client.getClientManager(), loggedIn);
        Readiness ready = loggedIn.result();
        assertTrue(String.valueOf(ready), ready.getReady());
        assertNotNull(host.getSessionId());
    }

    @Test
    public void paymentThroughTheCallerIsBookedByTheRenbezaApp() throws Exception {
        Transaction transaction = pay(12500, "NOK");
        assertEquals(12500, transaction.getAmount().getValue());
        assertEquals("NOK", transaction.getAmount().getCurrency().getCurrencyCode());
        assertEquals("pos12500", transaction.getPosReferenceNumber());
        assertEquals(TransactionTypes.PURCHASE, transaction.getType());
        assertEquals(TransactionStates.COMPLETED, transaction.getState());
        assertEquals(host.terminalId, transaction.getTerminalId());
    }

    @Test
    public void twoRequestsSentWhileAFreshClientConnectsAreBothAnswered() throws Exception {
        Answer<Transaction> paid = new Answer<>();
        Answer<Transaction> refunded = new Answer<>();
        // Both calls are made before the fresh client has finished connecting, so both must be
        // held and answered once the connection stands.
        assertNotNull(PaymentTransaction.Caller.call(client.getTransactionManager(), new Amount(300, "NOK"), null,
                null, null, null, null, true, null, paid));
        assertNotNull(RefundTransaction.Caller.call(client.getTransactionManager(), new Amount(100, "NOK"), null,
                null, true, null, refunded));
        assertEquals(300, paid.result().getAmount().getValue());
        assertEquals(TransactionTypes.REFUND, refunded.result().getType());
        assertEquals(100, refunded.result().getAmount().getValue());
    }

    @Test
    public void configLookupsKeyAndLaunchAreAnsweredByTheRenbezaApp() throws Exception {
        ConfigManager config = client.getConfigManager();
        Answer<Capabilities> capabilities = new Answer<>();
        // The config calls report with a boolean whether they were sent, whereas the payment calls
        // return a Request.
        assertTrue(GetCapabilities.Caller.call(config, null, capabilities));
        assertEquals(host.terminalId, capabilities.result().getTerminalId());
        assertEquals(host.storeName, capabilities.result().getStore().getName());

        Answer<List<Store>> stores = new Answer<>();
        assertTrue(GetStores.Caller.call(config, null, null, null, stores));
        List<Store> list = stores.result();
        // The service offers two stores; the first one is what GetStore returns when given no
        // reference.
        assertEquals(2, list.size());
        assertEquals("Second store", list.get(1).getName());

        Answer<Store> store = new Answer<>();
        assertTrue(GetStore.Caller.call(config, null, null, store));
        assertEquals(list.get(0).getId(), store.result().getId());

        Answer<RenbezaKey> key = new Answer<>();
        assertTrue(GetRenbezaKey.Caller.call(config, RenbezaKeyTypes.PASSWORD, null, key));
        assertEquals(RenbezaKeyTypes.PASSWORD, key.result().getType());
        assertTrue(key.result().getExpires() > System.currentTimeMillis());
        assertEquals(256, key.result().encrypt("secret".toCharArray()).length);

        Answer<Boolean> launched = new Answer<>();
        assertNotNull(LaunchRenbeza.Caller.call(config, null, null, null, launched));
        assertTrue(launched.result());

        Answer<List<String>> runtime = new Answer<>();
        assertTrue(GetRuntime.Caller.call(config, null, runtime));
        // The runtime lines count launches, so the one LaunchRenbeza above shows as "launches: 1".
        assertTrue(String.valueOf(runtime.result()), runtime.result().contains("launches: 1"));
    }

    @Test
    public void aTransactionAndItsReceiptRenderAsTextCsvAndJson() throws Exception {
        Answer<Store> configured = new Answer<>();
        // Configuring store id 2 first makes the receipt carry the second store's name.
        assertNotNull(ConfigureRenbeza.Caller.call(client.getConfigManager(), StoreReference.of(2L, StoreReferenceType.STORE_ID),
                false, true, null, configured));
        configured.result();
        Transaction transaction = pay(4200, "NOK");
        JSONObject json = new JSONObject(OutputUtil.toJson(transaction));
        assertEquals(4200, json.getJSONObject("amount").getInt("value"));
        assertEquals(transaction.getRequestId(), json.getString("requestId"));
        // After trimming, the CSV has three lines: the second starts with "date.time," and the
        // third holds the values, with the POS reference and the terminal id quoted next to each
        // other.
        String[] csv = OutputUtil.toCsv(transaction).trim().split("\n");
        assertEquals(3, csv.length);
        assertTrue(csv[1].startsWith("date.time,"));
        assertTrue(csv[2], csv[2].contains("\"pos4200\",\"" + host.terminalId + "\""));

        Answer<Receipt> receipt = new Answer<>();
        assertTrue(GetReceipt.Caller.call(client.getTransactionManager(), transaction.getRequestId(), null, null, receipt));
        Receipt result = receipt.result();
        String text = result.toOutput(OutputTypes.STRING, null, null, null);
        // The text receipt starts with the configured store's name and shows the amount as "NOK
        // 4200".
        assertTrue(text, text.startsWith("Second store"));
        assertTrue(text, text.contains("NOK 4200"));
        JSONObject fields = new JSONObject(OutputUtil.toJson(result)).getJSONObject("fields");
        assertEquals("PURCHASE", fields.getJSONObject("TYPE").getString("value"));
        assertTrue(OutputUtil.toCsv(result).contains("\"Terminal\",\"" + host.terminalId + "\""));
    }

    @Test
    public void batchesComeBackAsAChunkedListWithTheBookedTotal() throws Exception {
        // Both payments go into the same batch: 1000 + 250 = 1250 NOK.
        pay(1000, "NOK");
        pay(250, "NOK");
        Answer<List<Batch>> batches = new Answer<>();
        assertTrue(GetBatches.Caller.call(client.getTransactionManager(), null, batches));
        List<Batch> list = batches.result();
        assertEquals(1, list.size());
        assertEquals(1250, list.get(0).getAmount().getValue());
        assertEquals("NOK", list.get(0).getCurrency().getCurrencyCode());
    }

    @Test
    public void onceConnectedACurrencyTheRenbezaAppDoesNotTakeIsRefusedBeforeItIsSent() throws Exception {
        pay(1000, "NOK");
        Answer<Transaction> paid = new Answer<>();
        // Once a NOK payment has connected the client, EUR is refused by the client itself, so the
        // failure's origin is LOCAL and the batch list still holds only the one batch.
        assertNotNull(PaymentTransaction.Caller.call(client.getTransactionManager(), new Amount(700, "EUR"), null,
                null, null, null, null, true, null, paid));
        assertEquals(Tier.LOCAL, paid.failure().getOrigin());

        Answer<List<Batch>> batches = new Answer<>();
        assertTrue(GetBatches.Caller.call(client.getTransactionManager(), null, batches));
        assertEquals(1, batches.result().size());
    }

    @Test
    public void withoutARenbezaAppTheConnectFails() throws Exception {
        // With the service gone from the package manager, the readiness call fails and the service
        // never opens a session.
        shadowOf(app.getPackageManager()).removeService(component);
        Answer<Readiness> readiness = new Answer<>();
        CapabilitiesUtil.readiness(client.getClientManager(), readiness);
        readiness.failure();
        assertNull(host.getSessionId());
    }

    @Test
    public void anAbortedPaymentFailsAndTheRenbezaAppBooksNothing() throws Exception {
        Answer<Transaction> paid = new Answer<>();
        // This call passes false where the other payments pass true, and it is aborted at once
        // with code 7 and a reason; the abort must be accepted, the payment must end in failure
        // and no batch must be booked.
        Request request = PaymentTransaction.Caller.call(client.getTransactionManager(), new Amount(900, "NOK"), null,
                null, null, null, null, false, null, paid);
        assertNotNull(request);
        assertTrue(request.abort(7, "changed my mind"));
        paid.failure();

        Answer<List<Batch>> batches = new Answer<>();
        assertTrue(GetBatches.Caller.call(client.getTransactionManager(), null, batches));
        assertTrue(batches.result().isEmpty());
    }

    @Test
    public void afterADisconnectTheNextRequestOpensANewSession() throws Exception {
        pay(100, "NOK");
        String first = host.getSessionId();
        assertNotNull(first);
        // The payment after the disconnect must bind again and get a new session id from the
        // service.
        client.getClientManager().disconnect("done");
        pay(200, "NOK");
        assertNotNull(host.getSessionId());
        assertNotEquals(first, host.getSessionId());
    }

    @Test
    public void aFailureOfTheRenbezaAppReachesTheCallerAsARemoteFailure() throws Exception {
        pay(100, "NOK");
        Answer<Transaction> found = new Answer<>();
        // A random request id names no transaction, so the service's error comes back with origin
        // REMOTE and a message starting with "no transaction".
        assertTrue(GetTransaction.Caller.call(client.getTransactionManager(), UUID.randomUUID().toString(), null, null, found));
        Failure failure = found.failure();
        assertEquals(Tier.REMOTE, failure.getOrigin());
        assertTrue(failure.getMessage(), failure.getMessage().startsWith("no transaction"));
    }

    @Test
    public void aLoginAsksForCredentialsWithTheAppsKeyAndTheAppChecksThem() throws Exception {
        List<LoginRenbeza.State> states = new ArrayList<>();
        Answer<Boolean> wrong = new Answer<>();
        // The handler receives the state and the service's key and answers with the operator name
        // and a password encrypted with that key; the service must refuse "0000" with a REMOTE
        // failure.
        assertNotNull(LoginRenbeza.call(client.getConfigManager(), (request, state, key, callback) -> {
            states.add(state);
            callback.invoke(request, new UsernamePassword(host.operator.toCharArray(),
                    new LateEncryptedPassword("0000".toCharArray(), true).encrypt(key), null));
        }, false, true, null, wrong));
        assertEquals(Tier.REMOTE, wrong.failure().getOrigin());

        Answer<Boolean> right = new Answer<>();
        assertNotNull(LoginRenbeza.call(client.getConfigManager(), (request, state, key, callback) -> {
            states.add(state);
            callback.invoke(request, new UsernamePassword(host.operator.toCharArray(),
                    new LateEncryptedPassword(host.operatorPassword.toCharArray(), true).encrypt(key), null));
        }, false, true, null, right));
        assertTrue(right.result());
        // Each login calls the handler once: the first sees ENTER_CREDENTIALS, and the second,
        // coming after the refused attempt, sees INVALID_CREDENTIALS.
        assertEquals(Arrays.asList(LoginRenbeza.State.ENTER_CREDENTIALS, LoginRenbeza.State.INVALID_CREDENTIALS), states);
    }

    @Test
    public void configureOffersTheStoresAndTheAppConfiguresTheOneChosenUntilItIsReleased() throws Exception {
        ConfigManager config = client.getConfigManager();
        List<String> offered = new ArrayList<>();
        Answer<Store> chosen = new Answer<>();
        // The cast selects the store-choosing handler, which records the names offered and picks
        // the second store.
        assertNotNull(ConfigureRenbeza.Caller.call(config, (ConfigureRenbezaOnStore) (request, stores, callback) -> {
            for (Store store : stores) offered.add(store.getName());
            callback.invoke(request, stores.get(1), null);
        }, false, true, null, chosen));
        assertEquals("Second store", chosen.result().getName());
        assertEquals(Arrays.asList(host.storeName, "Second store"), offered);

        Answer<Store> referenced = new Answer<>();
        assertNotNull(ConfigureRenbeza.Caller.call(config, StoreReference.of(1L, StoreReferenceType.STORE_ID), false, true,
                null, referenced));
        assertEquals(host.storeName, referenced.result().getName());
        // a reference to no store offered ends the request here
        Answer<Store> unknown = new Answer<>();
        assertNotNull(ConfigureRenbeza.Caller.call(config, StoreReference.of(9L, StoreReferenceType.STORE_ID), false, true,
                null, unknown));
        assertEquals(111, unknown.failure().getCode());

        Answer<Capabilities> released = new Answer<>();
        // The release answers with the capabilities, after which the runtime lines show no store.
        assertNotNull(ReleaseRenbeza.Caller.call(config, true, null, released));
        assertEquals(host.terminalId, released.result().getTerminalId());
        Answer<List<String>> runtime = new Answer<>();
        assertTrue(GetRuntime.Caller.call(config, null, runtime));
        assertTrue(String.valueOf(runtime.result()), runtime.result().contains("store: none "));
        // nothing is left to release
        Answer<Capabilities> again = new Answer<>();
        assertNotNull(ReleaseRenbeza.Caller.call(config, true, null, again));
        Failure failure = again.failure();
        assertEquals(Tier.REMOTE, failure.getOrigin());
        assertTrue(failure.getMessage(), failure.getMessage().startsWith("not configured"));
    }

    @Test
    public void aLoginAndAConfigureInTheAppsOwnScreensAnswerFromTheAppsState() throws Exception {
        ConfigManager config = client.getConfigManager();
        Answer<Boolean> login = new Answer<>();
        assertNotNull(LoginAtRenbeza.call(config, false, null, null, login));
        assertTrue(login.result());
        // already logged in
        Answer<Boolean> again = new Answer<>();
        assertNotNull(LoginAtRenbeza.call(config, false, null, null, again));
        // A second LoginAtRenbeza on an app that is already logged in answers false rather than
        // failing.
        assertFalse(again.result());

        Answer<Capabilities> released = new Answer<>();
        // The store is released first so that ConfigureAtRenbeza has something to configure; the
        // store it ends up with is the first one, which GetStore then returns.
        assertNotNull(ReleaseRenbeza.Caller.call(config, true, null, released));
        released.result();
        Answer<Store> configured = new Answer<>();
        assertNotNull(ConfigureAtRenbeza.call(config, null, null, configured));
        assertEquals(host.storeName, configured.result().getName());
        Answer<Store> store = new Answer<>();
        assertTrue(GetStore.Caller.call(config, null, null, store));
        assertEquals(host.storeName, store.result().getName());
    }

    @Test
    public void aLoyaltyPaymentHandsTheCardsTokenToThePosAndBooksTheAmountItAnswers() throws Exception {
        LoyaltyToken[] token = new LoyaltyToken[1];
        Answer<Transaction> paid = new Answer<>();
        // The handler receives the card's loyalty token and answers 4000 of the 5000 asked, and
        // the booked transaction takes the handler's amount.
        assertNotNull(LoyaltyTransaction.call(client.getTransactionManager(), new Amount(5000, "NOK"), null, "loy1",
                null, null, null, true, null, (request, loyaltyToken, callback) -> {
                    token[0] = loyaltyToken;
                    callback.invoke(request, new Amount(4000, "NOK"));
                }, paid));
        Transaction transaction = paid.result();
        assertEquals(4000, transaction.getAmount().getValue());
        assertEquals("loy1", transaction.getPosReferenceNumber());
        assertEquals("LOY00000001", token[0].getToken());
        assertEquals("Loyalty", token[0].getScheme().getName());
        assertEquals("************5001", token[0].getPartialPan());
    }

    @Test
    public void theLoyaltySampleBooksHalfItsAmountOnceTheTokenArrives() throws Exception {
        // The sample answers the token with half the amount, so 3000 gives 1500 in the single
        // batch.
        Request request = ProcessTransactionCallSamples.loyaltyTransactionSample(client, new Amount(3000, "NOK"), null);
        assertNotNull(request);
        awaitFinal(request);

        Answer<List<Batch>> batches = new Answer<>();
        assertTrue(GetBatches.Caller.call(client.getTransactionManager(), null, batches));
        assertEquals(1500, batches.result().get(0).getAmount().getValue());
    }

    @Test
    public void theCancelSampleCancelsThePaymentItNames() throws Exception {
        Transaction paid = pay(700, "NOK");
        // The sample names the payment by its request id; once the request is final, a lookup of
        // that id must find the transaction CANCELLED.
        Request request = ProcessTransactionCallSamples.cancelTransactionSample(client, paid.getRequestId(), null);
        assertNotNull(request);
        awaitFinal(request);

        Answer<Transaction> found = new Answer<>();
        assertTrue(GetTransaction.Caller.call(client.getTransactionManager(), paid.getRequestId(), null, null, found));
        assertEquals(TransactionStates.CANCELLED, found.result().getState());
    }

    @Test
    public void aRequestLeavesItsLinesInTheLogFileOfTheLogOptions() throws Exception {
        // The default client is disposed so that clientOrNew builds a new one whose LogOptions
        // write to dir.
        File dir = folder.newFolder("log");
        client.getClientManager().disconnect("log options");
        Renbeza.disposeClient();
        ClientOptions logging = new ClientOptions(app, options.call().getIntegrator(), null, null,
                new LogOptions(2, dir, null), null, null, null, ClientStickiness.MEDIUM, ClientCompatibility.FULL, true, 0,
                null, null, null);
        client = Renbeza.clientOrNew((Callable<ClientOptions>) () -> logging);
        Answer<Capabilities> capabilities = new Answer<>();
        assertTrue(GetCapabilities.Caller.call(client.getConfigManager(), null, capabilities));
        capabilities.result();
        // The file is written when the writer wakes: on an error, a full queue or its timeout.
        client.getLog().err(null, "till closing: %s", host.terminalId);

        File[] files = new File[0];
        List<String> lines = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for up to 10 s until exactly one file in dir holds at least two lines.
        while (lines.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            files = dir.listFiles();
            if (files != null && files.length == 1) lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        }
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".log"));
        String text = String.join("\n", lines);
        // the binding that the request made to the Renbeza app, and the POS's own line
        assertTrue(text, text.contains("io.renbeza"));
        assertTrue(text, text.contains("till closing: " + host.terminalId));
    }

    @Test
    public void theLoginSampleLeavesNoCredentialsInTheLog() throws Exception {
        assertTrue(ProcessConfigSamples.loginRenbezaSample(client, new UsernamePassword("4711".toCharArray(),
                new LateEncryptedPassword("2468".toCharArray(), true), null), (Long) null));
        String text = "";
        long end = System.currentTimeMillis() + 10_000;
        // Rebuilds the text of all Robolectric log lines on each round, advancing the main looper
        // 10 ms at a time, until the sample has logged "Clobbered credentials" or 10 s of real
        // time have passed.
        while (!text.contains("Clobbered credentials") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            text = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) text += item.msg + "\n";
        }
        assertTrue(text, text.contains("Clobbered credentials"));
        // the pin and the password's characters, as the log writes arrays
        assertFalse(text, text.contains("[4,7,..,1,1]") || text.contains("[50,52,..,54,56]"));
    }
}
