package a.a.a.a.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.ClientImpl;
import io.renbeza.ServerService;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.FailureException;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import kotlin.Unit;

/**
 * Binds a client to an in-process server service under Robolectric. Checks session setup, log
 * forwarding and failure handling.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientConnectorTest {

    private final ComponentName component = new ComponentName("io.renbeza", "io.renbeza.ServerService");
    private ServerService server;
    private ClientImpl client;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        server = Robolectric.setupService(ServerService.class);
        client = new ClientImpl(new ClientOptions(app, new Integrator("integrator", "merchant", "00ff".toCharArray(),
                new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null)));
    }

    @After
    public void tearDown() {
        // getOrCreate hands out a shared connector. Disposing it keeps one test's connection from
        // carrying into the next.
        ClientConnector.ConnectorFactory.dispose();
        server.onDestroy();
    }

    /** Installs the stand-in Renbeza app, so its service can be found and bound. */
    private void installPeer() {
        Application app = RuntimeEnvironment.getApplication();
        // Both entries are needed: the package manager entry lets the service resolve, and the
        // binder answers bindService.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, server.onBind(new Intent()));
    }

    /** Runs the main looper until the value is set; the peer answers on its own thread. */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // Gives up after 10 seconds and returns null, so a missed callback fails an assertion
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 10_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper only run when the test idles it by hand.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    @Test
    public void connectOpensSessionWithThePeersCapabilities() throws Exception {
        installPeer();
        ClientConnector connector = ClientConnector.ConnectorFactory.getOrCreate(client, null);
        AtomicReference<Object> result = new AtomicReference<>();
        // Records the error if there is one, else the connection, so a single reference shows the
        // outcome.
        connector.connectOrBind((connection, error) -> {
            result.set(error != null ? error : connection);
            return Unit.INSTANCE;
        });

        assertTrue(await(result) instanceof ClientConnection);
        assertTrue(connector.isConnected());
        assertEquals(server.getSessionId(), connector.getSessionId());
        // Terminal and store values come from what the server reports when the session opens.
        assertEquals("T-0001", connector.getClient().getTerminalId());
        assertEquals("Stand-in store", connector.getClient().getStore().getName());
        assertTrue(ClientConnector.ConnectorFactory.getConnected());
    }

    @Test
    public void logLinesReachThePeerAndAReportedFailureEndsTheSession() throws Exception {
        installPeer();
        ClientConnector connector = ClientConnector.ConnectorFactory.getOrCreate(client, null);
        AtomicReference<Object> acked = new AtomicReference<>();
        connector.connectOrBindAll(Arrays.asList("line 1", "line 2"), (ack, error) -> {
            acked.set(error != null ? error : ack);
            return Unit.INSTANCE;
        });

        assertEquals(Boolean.TRUE, await(acked));
        assertEquals(Arrays.asList("line 1", "line 2"), server.getReceived());

        // a local failure is told to the peer, which closes its session, and the connector drops it
        FailureException failure = connector.reportFailure(new IllegalStateException("broken"), io.renbeza.client.Tier.LOCAL, false);
        assertNotNull(failure);
        assertFalse(connector.isConnected());
        assertNull(connector.getSessionId());
        // The server drops its session on its own thread, so this polls for up to 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (server.getSessionId() != null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertNull(server.getSessionId());
    }

    @Test
    public void withoutAnyRenbezaAppTheConnectFails() throws Exception {
        // installPeer is not called, so there is no service to bind.
        ClientConnector connector = ClientConnector.ConnectorFactory.getOrCreate(client, null);
        AtomicReference<Object> result = new AtomicReference<>();
        connector.connectOrBind((connection, error) -> {
            result.set(error != null ? error : connection);
            return Unit.INSTANCE;
        });

        Object outcome = await(result);
        // The outcome goes into the message, so a wrong result shows what arrived.
        assertTrue(String.valueOf(outcome), outcome instanceof Exception);
        assertFalse(connector.isConnected());
    }
}
