package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.os.PersistableBundle;

import app.capabilities.output.StoreImpl;
import app.crypto.constants.BundleKeys;
import app.crypto.constants.ResponseCodes;
import app.dispatch.ActionRule;
import app.dispatch.ClientImpl;
import app.dispatch.ClientRequest;
import app.dispatch.RequestValidator;
import app.ipc.dispatch.BundleException;
import app.ipc.dispatch.ChunkCodec;
import app.ipc.dispatch.ReadOnlyList;
import app.ipc.dispatch.RequestKey;
import app.ipc.dispatch.IpcMessage;
import app.ipc.dispatch.ProtocolVersion;

import io.renbeza.client.ClientOptions;
import io.renbeza.client.Action;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigAction;
import io.renbeza.client.config.GetRuntime;
import io.renbeza.client.config.GetStores;
import io.renbeza.client.config.LaunchRenbeza;
import io.renbeza.client.config.LoginRenbeza;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.LateEncryptedPassword;
import io.renbeza.client.domain.RenbezaCredentials;
import io.renbeza.client.domain.Store;
import io.renbeza.client.domain.UsernamePassword;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks how configuration actions are written to and read from bundles, their login flow and
 * their timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActionsTest {

    private final ProtocolVersion version = new ProtocolVersion(0, 1);
    private final RequestKey key = new RequestKey(null, "request-1", "req", null, null, null);
    private ClientImpl client;
    private ConfigActionManager manager;
    private ConfigActionMarshaller marshaller;

    @Before
    public void setUp() {
        Integrator integrator = new Integrator("integrator", "merchant", new int[0],
                new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null);
        client = new ClientImpl(new ClientOptions(RuntimeEnvironment.getApplication(), integrator));
        manager = (ConfigActionManager) client.getConfigManager();
        marshaller = new ConfigActionMarshaller(client, client.getLog2());
    }

    /**
     * These actions have empty callbacks. The marshaller goes by the action's type to choose how a
     * result is read.
     */
    private final GetStores getStores = new GetStores() {
        @Override
        public void onSuccess(Request request, List<? extends Store> result) {
        }
    };

    private final LoginRenbeza login = new LoginRenbeza() {
        @Override
        public void onCredentials(Request request, LoginRenbeza.State state, RenbezaKey key,
                Action.Callback<RenbezaCredentials> handler) {
        }

        @Override
        public void onSuccess(Request request, Boolean result) {
        }
    };

    private RequestValidator<ConfigAction<?>> validator(ConfigAction<?> action) {
        RequestValidator<ConfigAction<?>> validator = manager.createActionContext(action);
        // A null validator means the manager does not know the action type. Failing here beats
        // failing deeper in the marshaller.
        assertTrue(validator != null);
        return validator;
    }

    private static StoreImpl store(long id, String acquirerStoreId, String name) {
        // Country and time zone go in as strings and come back parsed. The final true is the
        // require-PIN flag the test reads back.
        return new StoreImpl(id, acquirerStoreId, name, "Storgata 1", "0155", "Oslo", "NO", "+4712345678",
                "NO123456789", "Europe/Oslo", true);
    }

    @Test
    public void storesWrittenForTheRenbezaAppAreReadBackWithTheirChunk() {
        PersistableBundle meta = new PersistableBundle();
        // The entries sit under the keys "0-" and "1-", and the list read back keeps that order.
        meta.putPersistableBundle("0-", marshaller.toBundle(ResponseCodes.DEFAULT.getStores(), key,
                validator(getStores), store(7, "A-7", "First"), version));
        meta.putPersistableBundle("1-", marshaller.toBundle(ResponseCodes.DEFAULT.getStores(), key,
                validator(getStores), store(8, "A-8", "Second"), version));
        // The chunk range goes into the same bundle as the entries, and the list read back must
        // carry it.
        meta.putAll(ChunkCodec.INSTANCE.writeChunkInfo(
                new ReadOnlyList.ChunkRange(1, 0, 5, false, false, null, true), version));

        List<?> stores = (List<?>) marshaller.fromBundle(ResponseCodes.DEFAULT.getStores(), key, getStores, meta,
                null, null, version);

        assertEquals(2, stores.size());
        StoreImpl first = (StoreImpl) stores.get(0);
        assertEquals(7L, first.getId());
        assertEquals("A-7", first.getAcquirerStoreId());
        assertEquals("First", first.getName());
        assertEquals("NO", first.getCountry().getAlpha2());
        assertEquals("Europe/Oslo", first.getTimeZone().getID());
        assertTrue(first.getRequirePin());
        assertEquals("Second", ((StoreImpl) stores.get(1)).getName());
        // The result is a ReadOnlyList, which is how the chunk position reaches the caller.
        ReadOnlyList.ChunkRange chunk = ((ReadOnlyList<?>) stores).getChunkRange();
        assertEquals(1, chunk.getChunk());
        assertEquals(5, chunk.getEnd());
        assertFalse(chunk.getLast());
    }

    @Test
    public void credentialsAreSentAsCopiesAndTheSourceArraysWiped() {
        char[] username = "kasse1".toCharArray();
        // The password is already an int array. Username and unlock token are chars, widened to
        // ints in the bundle.
        int[] password = {4, 2, 4, 2};
        char[] unlockToken = "ab".toCharArray();
        UsernamePassword credentials = new UsernamePassword(username, new LateEncryptedPassword(password), unlockToken);

        PersistableBundle bundle = marshaller.toBundle(ResponseCodes.DEFAULT.getLogin(), key, validator(login),
                credentials, version);

        BundleKeys.Config.Login keys = BundleKeys.Config.Login.INSTANCE;
        // Each char travels as its int code, so 'k' becomes 107.
        assertArrayEquals(new int[]{'k', 'a', 's', 's', 'e', '1'}, bundle.getIntArray(keys.getUsername().getKey()));
        assertArrayEquals(new int[]{4, 2, 4, 2}, bundle.getIntArray(keys.getPassword().getKey()));
        assertArrayEquals(new int[]{'a', 'b'}, bundle.getIntArray(keys.getUnlockToken().getKey()));
        // a plain password carries no key name
        assertNull(bundle.get(BundleKeys.Config.Key.INSTANCE.getName().getKey()));
        // the login action's force flag goes along
        assertFalse(bundle.getBoolean(keys.getForce().getKey(), true));
        // The caller's username array no longer holds the text: it was overwritten once copied
        // into the bundle.
        assertFalse(Arrays.equals("kasse1".toCharArray(), username));
    }

    @Test
    public void aLoginReplyWithoutAKeyFails() {
        PersistableBundle meta = new PersistableBundle();
        // The reply holds a value but no key name, and reading it must throw a BundleException,
        // not return a result.
        meta.putInt(BundleKeys.Config.INSTANCE.getValue().getKey(), 1);
        try {
            marshaller.fromBundle(ResponseCodes.DEFAULT.getLogin(), key, login, meta, null, null, version);
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof BundleException);
        }
    }

    @Test
    public void resultValuesAreReadPerAction() {
        GetRuntime runtime = new GetRuntime() {
            @Override
            public void onSuccess(Request request, List<? extends String> result) {
            }
        };
        LaunchRenbeza launch = new LaunchRenbeza() {
            @Override
            public void onSuccess(Request request, Boolean result) {
            }
        };
        String value = BundleKeys.Config.INSTANCE.getValue().getKey();
        PersistableBundle entries = new PersistableBundle();
        // One bundle holds a string array, the other a boolean, under the same value key, so each
        // action type is fed both.
        entries.putStringArray(value, new String[]{"renbeza 4.2", "android 15"});
        PersistableBundle launched = new PersistableBundle();
        launched.putBoolean(value, true);

        assertEquals(Arrays.asList("renbeza 4.2", "android 15"), marshaller.fromBundle(ResponseCodes.DEFAULT.getResult(),
                key, runtime, entries, null, null, version));
        // a value that is no array gives an empty list
        assertEquals(Arrays.asList(), marshaller.fromBundle(ResponseCodes.DEFAULT.getResult(), key, runtime,
                launched, null, null, version));
        assertEquals(true, marshaller.fromBundle(ResponseCodes.DEFAULT.getResult(), key, launch, launched, null, null, version));
        // A launch reply without a boolean value reads as false.
        assertEquals(false, marshaller.fromBundle(ResponseCodes.DEFAULT.getResult(), key, launch, entries, null, null, version));
    }

    /** An instance of the interface answering the named getters, null for the rest. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Object... answers) {
        // answers alternates method names and return values: ("getId", 3) makes getId() return 3.
        // Every other method returns null, and one with a primitive return type throws when that
        // null is unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) return answers[i + 1];
            }
            return null;
        });
    }

    @Test
    public void aLoginEventAsksForCredentialsAndPassesThemOn() {
        final UsernamePassword credentials = new UsernamePassword("kasse1".toCharArray(),
                new LateEncryptedPassword(new int[]{4, 2}), null);
        final Object[] asked = new Object[2];
        LoginRenbeza action = new LoginRenbeza() {
            @Override
            public void onCredentials(Request request, LoginRenbeza.State state, RenbezaKey key,
                    Action.Callback<RenbezaCredentials> handler) {
                asked[0] = state;
                handler.invoke(request, credentials);
            }

            @Override
            public void onSuccess(Request request, Boolean result) {
            }
        };
        final ClientRequest[] created = new ClientRequest[1];
        // The consumer captures the request the manager creates, so its chunk data can address the
        // event below.
        assertTrue(manager.requestFor(action, null, (Consumer<Request>) request -> created[0] = (ClientRequest) request));
        ClientRequest request = created[0];
        IpcMessage event = fake(IpcMessage.class, "getId", ResponseCodes.DEFAULT.getLogin(),
                "getRequestId", request.getChunkData());
        RenbezaKey key = fake(RenbezaKey.class, "getName", "pw-key");

        // The pair carries the login state and key that reach onCredentials. The lambda receives
        // whatever the manager passes on.
        boolean claimed = manager.handleLoyalty(request, event, new Pair<>(LoginRenbeza.State.INVALID_CREDENTIALS, key),
                (r, e, value, condition, posData, failure, taken) -> {
                    asked[1] = value;
                    return 1;
                });
        // Work posted to the client's handler only runs once its looper is idled.
        shadowOf(client.getClientOptions().getHandler().getLooper()).idle();

        assertTrue(claimed);
        assertEquals(LoginRenbeza.State.INVALID_CREDENTIALS, asked[0]);
        // The check is for identity, not equality: the same credentials instance must be handed
        // on.
        assertTrue(asked[1] == credentials);
        // any other event is left to the base handler
        assertFalse(manager.handleLoyalty(request, fake(IpcMessage.class, "getId", ResponseCodes.DEFAULT.getStores()),
                null, (r, e, value, condition, posData, failure, taken) -> 1));
    }

    @Test
    public void queriesTimeOutButActionsInTheRenbezaAppWaitForTheCaller() {
        // Queries carry a 35 second timeout. The login action has none and waits for the caller.
        assertEquals(Long.valueOf(35000), validator(getStores).getConfig().getTimeout());
        assertNull(validator(login).getConfig().getTimeout());
    }
}
