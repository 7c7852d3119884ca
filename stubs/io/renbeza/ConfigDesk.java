// Stand-in for the setup side of the Renbeza app (the stores, runtime and keys it answers the SDK's
// ConfigManager with): it keeps the stores the app can be configured for, which one is configured,
// and an RSA key pair whose public half it hands out for passwords, and answers store, store list,
// capabilities, runtime, key and launch requests from them. ServerService hands it the requests
// whose id is a config action key; it writes the SDK's config keys (BundleKeys.Config). A login is
// asked for with the password key and checked against the operator account: the password comes
// encrypted with that key (or plain), and a failed login makes the next one report invalid
// credentials. A configure offers the stores and configures the one the POS chooses; a release
// leaves the app with no store configured (until the next configure). A login and a configure in
// the app's own screens (LoginAtRenbeza, ConfigureAtRenbeza) need nothing from the POS: the login
// signs the operator in (false when already signed in), the configure keeps the configured store,
// or takes the first when none is. Whether the operator is signed in and the configured store are
// what a session's capabilities and the receipts name.
package io.renbeza;

import android.os.PersistableBundle;

import app.crypto.constants.BundleKeys;
import app.crypto.constants.NetworkKeys;
import app.ipc.dispatch.BundleUtils;
import app.ipc.dispatch.MessageId;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

final class ConfigDesk {

    /** The request ids of GetStore, GetStores, GetCapabilities, GetRuntime, GetRenbezaKey and LaunchRenbeza. */
    private static final MessageId GET_STORE = new MessageId(401, 0);
    static final MessageId GET_STORES = new MessageId(402, 0);
    private static final MessageId GET_CAPABILITIES = new MessageId(403, 0);
    private static final MessageId GET_RUNTIME = new MessageId(404, 0);
    private static final MessageId GET_KEY = new MessageId(405, 0);
    private static final MessageId LAUNCH = new MessageId(406, 0);
    /** The request ids of LoginRenbeza and LoginAtRenbeza. */
    static final MessageId LOGIN = new MessageId(407, 0);
    private static final MessageId LOGIN_AT = new MessageId(408, 0);
    /** The request ids of ConfigureRenbeza, ConfigureAtRenbeza and ReleaseRenbeza. */
    static final MessageId CONFIGURE = new MessageId(409, 0);
    private static final MessageId CONFIGURE_AT = new MessageId(410, 0);
    static final MessageId RELEASE = new MessageId(411, 0);
    private static final long KEY_LIFETIME = 24 * 60 * 60 * 1000L;

    private final List<String[]> stores = new ArrayList<>();
    private final String terminalId;
    private final String operator;
    private final String operatorPassword;
    private int failedLogins;
    private boolean loggedIn;
    private int configured;
    private int launches;
    private KeyPair key;

    ConfigDesk(String terminalId, String storeName, String operator, String operatorPassword) {
        this.terminalId = terminalId;
        this.operator = operator;
        this.operatorPassword = operatorPassword;
        stores.add(new String[] {"1", storeName, "Storgata 1", "0181", "Oslo", "NO"});
        stores.add(new String[] {"2", "Second store", "Kongens gate 5", "7011", "Trondheim", "NO"});
    }

    static boolean handles(MessageId id) {
        return id.equals(GET_STORE) || id.equals(GET_STORES) || id.equals(GET_CAPABILITIES) || id.equals(GET_RUNTIME)
                || id.equals(GET_KEY) || id.equals(LAUNCH) || id.equals(LOGIN_AT) || id.equals(CONFIGURE_AT);
    }

    /** The payload of the reply to request [id] with [payload]. */
    synchronized PersistableBundle answer(MessageId id, PersistableBundle payload) {
        if (id.equals(GET_STORE)) return configured < 0 ? new PersistableBundle() : store(stores.get(configured));
        if (id.equals(CONFIGURE_AT)) {
            if (configured < 0) configured = 0;
            return store(stores.get(configured));
        }
        if (id.equals(GET_STORES)) {
            PersistableBundle list = new PersistableBundle();
            list.putInt("s", stores.size());
            for (int i = 0; i < stores.size(); i++) list.putPersistableBundle(i + "-", store(stores.get(i)));
            // One chunk that holds every store.
            BundleUtils.INSTANCE.put(list, BundleKeys.Config.Stores.INSTANCE.getChunk(), 0);
            BundleUtils.INSTANCE.put(list, BundleKeys.Config.Stores.INSTANCE.getOffset(), stores.size());
            BundleUtils.INSTANCE.put(list, BundleKeys.Config.Stores.INSTANCE.getTotal(), stores.size());
            return list;
        }
        PersistableBundle value = new PersistableBundle();
        if (id.equals(GET_KEY)) {
            BundleKeys.Config.Key k = BundleKeys.Config.Key.INSTANCE;
            String type = payload != null ? BundleUtils.INSTANCE.get(payload, k.getType()) : null;
            if (type == null) return value;
            return key(type);
        } else if (id.equals(GET_RUNTIME)) {
            String[] store = configured < 0 ? new String[] {"none", ""} : stores.get(configured);
            value.putStringArray(BundleKeys.Config.INSTANCE.getValue().getKey(), new String[] {
                    "terminal: " + terminalId, "store: " + store[0] + " " + store[1], "launches: " + launches});
        } else if (id.equals(LAUNCH)) {
            launches++;
            value.putBoolean(BundleKeys.Config.INSTANCE.getValue().getKey(), true);
        } else if (id.equals(LOGIN_AT)) {
            value.putBoolean(BundleKeys.Config.INSTANCE.getValue().getKey(), !loggedIn);
            loggedIn = true;
            failedLogins = 0;
        }
        // GetCapabilities: the SDK answers from the capabilities of the session.
        return value;
    }

    private PersistableBundle key(String type) {
        BundleKeys.Config.Key k = BundleKeys.Config.Key.INSTANCE;
        PersistableBundle value = new PersistableBundle();
        BundleUtils.INSTANCE.put(value, k.getType(), type);
        BundleUtils.INSTANCE.put(value, k.getName(), "renbeza-" + type.toLowerCase());
        BundleUtils.INSTANCE.put(value, k.getTime(), System.currentTimeMillis() + KEY_LIFETIME);
        BundleUtils.INSTANCE.put(value, k.getData(), keyPair().getPublic().getEncoded());
        return value;
    }

    /** Configures the store that the SDK answered the stores event with: index 0 payload, 1 failure. */
    synchronized PersistableBundle[] configure(PersistableBundle answer) {
        String id = answer != null ? BundleUtils.INSTANCE.get(answer, BundleKeys.Config.Store.INSTANCE.getId()) : null;
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i)[0].equals(id)) {
                configured = i;
                return new PersistableBundle[] {store(stores.get(i)), null};
            }
        }
        return TransactionDesk.failure(2020, "no store " + id);
    }

    /** Leaves no store configured: index 0 payload, 1 failure. */
    synchronized PersistableBundle[] release() {
        if (configured < 0) return TransactionDesk.failure(2950, "not configured");
        configured = -1;
        PersistableBundle value = new PersistableBundle();
        value.putBoolean(BundleKeys.Config.INSTANCE.getValue().getKey(), true);
        return new PersistableBundle[] {value, null};
    }

    /** The payload of the login event: the password key and, after a failed login, invalid credentials (1). */
    synchronized PersistableBundle loginEvent() {
        PersistableBundle event = key("PASSWORD");
        event.putInt(BundleKeys.Config.INSTANCE.getValue().getKey(), failedLogins > 0 ? 1 : 0);
        return event;
    }

    /** Checks the credentials the SDK answered the login event with: index 0 payload, 1 failure. */
    synchronized PersistableBundle[] login(PersistableBundle answer) {
        BundleKeys.Config.Login k = BundleKeys.Config.Login.INSTANCE;
        int[] username = answer != null ? answer.getIntArray(k.getUsername().getKey()) : null;
        int[] password = answer != null ? answer.getIntArray(k.getPassword().getKey()) : null;
        if (username == null || password == null) return TransactionDesk.failure(2010, "no credentials");
        StringBuilder name = new StringBuilder();
        for (int c : username) name.append((char) c);
        byte[] bytes = new byte[password.length];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) password[i];
        // A password encrypted with this app's key names the key.
        String keyName = answer.getString(BundleKeys.Config.Key.INSTANCE.getName().getKey());
        try {
            if (keyName != null) {
                if (!keyName.equals("renbeza-password")) return TransactionDesk.failure(2011, "unknown key " + keyName);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
                bytes = cipher.doFinal(bytes);
            }
        } catch (GeneralSecurityException e) {
            bytes = new byte[0];
        }
        if (!operator.contentEquals(name) || !operatorPassword.equals(new String(bytes, StandardCharsets.UTF_8))) {
            failedLogins++;
            return TransactionDesk.failure(2012, "invalid credentials");
        }
        failedLogins = 0;
        loggedIn = true;
        PersistableBundle value = new PersistableBundle();
        value.putBoolean(BundleKeys.Config.INSTANCE.getValue().getKey(), true);
        return new PersistableBundle[] {value, null};
    }

    synchronized boolean loggedIn() {
        return loggedIn;
    }

    /** The configured store as a session and a receipt carry it, or null when none is configured. */
    synchronized PersistableBundle configuredStore() {
        if (configured < 0) return null;
        NetworkKeys.MixedKeys keys = NetworkKeys.MixedKeys.INSTANCE;
        String[] fields = stores.get(configured);
        PersistableBundle store = new PersistableBundle();
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyA(), fields[0]);
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyB(), fields[1]);
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyC(), fields[2]);
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyD(), fields[3]);
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyE(), fields[4]);
        BundleUtils.INSTANCE.put(store, keys.getMixedKeyF(), fields[5]);
        return store;
    }

    private KeyPair keyPair() {
        if (key == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                key = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return key;
    }

    private static PersistableBundle store(String[] fields) {
        BundleKeys.Config.Store k = BundleKeys.Config.Store.INSTANCE;
        PersistableBundle store = new PersistableBundle();
        BundleUtils.INSTANCE.put(store, k.getId(), fields[0]);
        BundleUtils.INSTANCE.put(store, k.getName(), fields[1]);
        BundleUtils.INSTANCE.put(store, k.getAddress(), fields[2]);
        BundleUtils.INSTANCE.put(store, k.getZip(), fields[3]);
        BundleUtils.INSTANCE.put(store, k.getCity(), fields[4]);
        BundleUtils.INSTANCE.put(store, k.getCountry(), fields[5]);
        return store;
    }
}
