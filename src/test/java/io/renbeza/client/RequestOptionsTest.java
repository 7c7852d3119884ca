package io.renbeza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.PersistableBundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The POS data that a caller attaches to a request through its options.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestOptionsTest {

    private final Map<String, Object> values = new HashMap<>();

    /**
     * Only the getter and setter are answered here. posData(key, value) runs the interface's
     * default body, which goes through them, so one bundle gathers every key.
     */
    private final RequestOptions options = (RequestOptions) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{RequestOptions.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getPosData": return values.get("posData");
                    case "setPosData": values.put("posData", args[0]); return null;
                    default: return InvocationHandler.invokeDefault(proxy, method, args);
                }
            });

    @Test
    public void posDataCollectsTheValuesInOneBundle() {
        assertSame(options, options.posData("pos-key1", 42).posData("pos-key2", false).posData("pos-key3", "x"));
        // A null value removes the key instead of storing null, as the check below shows.
        options.posData("pos-key3", null);

        PersistableBundle bundle = options.getPosData();
        assertEquals(42, bundle.getInt("pos-key1"));
        // The default is true, so a false result proves the stored false.
        assertFalse(bundle.getBoolean("pos-key2", true));
        assertFalse(bundle.containsKey("pos-key3"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aValueThatNoBundleHoldsIsRefused() {
        options.posData("pos-key", new Object());
    }
}
