// Stand-in for the setup side of the Renbeza app (the stores, runtime and keys it answers the SDK's
// ConfigManager with): it keeps the stores the app can be configured for, which one is configured,
// and an RSA key pair whose public half it hands out for passwords, and answers store, store list,
// capabilities, runtime, key and launch requests from them. ServerService hands it the requests
// whose id is a config action key; it writes the SDK's config keys (BundleKeys.Config).
package io.renbeza;

import android.os.PersistableBundle;

import app.crypto.constants.BundleKeys;
import app.ipc.dispatch.BundleUtils;
import app.ipc.dispatch.Size2;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

final class ConfigDesk {

    /** The request ids of GetStore, GetStores, GetCapabilities, GetRuntime, GetRenbezaKey and LaunchRenbeza. */
    private static final Size2 GET_STORE = new Size2(401, 0);
    private static final Size2 GET_STORES = new Size2(402, 0);
    private static final Size2 GET_CAPABILITIES = new Size2(403, 0);
    private static final Size2 GET_RUNTIME = new Size2(404, 0);
    private static final Size2 GET_KEY = new Size2(405, 0);
    private static final Size2 LAUNCH = new Size2(406, 0);
    private static final long KEY_LIFETIME = 24 * 60 * 60 * 1000L;

    private final List<String[]> stores = new ArrayList<>();
    private final String terminalId;
    private int configured;
    private int launches;
    private KeyPair key;

    ConfigDesk(String terminalId, String storeName) {
        this.terminalId = terminalId;
        stores.add(new String[] {"1", storeName, "Storgata 1", "0181", "Oslo", "NO"});
        stores.add(new String[] {"2", "Second store", "Kongens gate 5", "7011", "Trondheim", "NO"});
    }

    static boolean handles(Size2 id) {
        return id.equals(GET_STORE) || id.equals(GET_STORES) || id.equals(GET_CAPABILITIES) || id.equals(GET_RUNTIME)
                || id.equals(GET_KEY) || id.equals(LAUNCH);
    }

    /** The payload of the reply to request [id] with [payload]. */
    synchronized PersistableBundle answer(Size2 id, PersistableBundle payload) {
        if (id.equals(GET_STORE)) return store(stores.get(configured));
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
            BundleUtils.INSTANCE.put(value, k.getType(), type);
            BundleUtils.INSTANCE.put(value, k.getName(), "renbeza-" + type.toLowerCase());
            BundleUtils.INSTANCE.put(value, k.getTime(), System.currentTimeMillis() + KEY_LIFETIME);
            BundleUtils.INSTANCE.put(value, k.getData(), keyPair().getPublic().getEncoded());
        } else if (id.equals(GET_RUNTIME)) {
            String[] store = stores.get(configured);
            value.putStringArray(BundleKeys.Config.INSTANCE.getValue().getKey(), new String[] {
                    "terminal: " + terminalId, "store: " + store[0] + " " + store[1], "launches: " + launches});
        } else if (id.equals(LAUNCH)) {
            launches++;
            value.putBoolean(BundleKeys.Config.INSTANCE.getValue().getKey(), true);
        }
        // GetCapabilities: the SDK answers from the capabilities of the session.
        return value;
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
