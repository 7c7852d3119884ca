package io.renbeza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.config.LoginRenbeza;
import io.renbeza.client.domain.Aid;
import io.renbeza.client.domain.Country;
import io.renbeza.client.domain.Store;
import io.renbeza.client.domain.Terminal;
import io.renbeza.client.transaction.PaymentTransaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * The card, country and language summaries and the action checks that callers read from
 * capabilities.
 */
public class CapabilitiesUtilTest {

    /**
     * Answers the methods named in the map. Any other method falls to the interface's default
     * method, and fails if there is none.
     */
    private static <T> T proxy(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(CapabilitiesUtilTest.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (values.containsKey(method.getName())) return values.get(method.getName());
            return InvocationHandler.invokeDefault(proxy, method, args);
        }));
    }

    private static Aid aid(String aid, String name, String scheme) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("getAid", aid);
        values.put("getName", name);
        values.put("getScheme", scheme);
        // toString is not a default method, so it must be mapped for the proxy to print.
        values.put("toString", aid);
        return proxy(Aid.class, values);
    }

    private static Map<String, Aid> aids(Aid... aids) {
        Map<String, Aid> map = new LinkedHashMap<>();
        // Keyed by id with insertion order kept. A repeated id keeps its first position and takes
        // the later value.
        for (Aid aid : aids) map.put(aid.getAid(), aid);
        return map;
    }

    private static Capabilities capabilities(Map<String, Object> values) {
        return proxy(Capabilities.class, values);
    }

    @Test
    public void cardsAreGatheredFromTheCapabilitiesAndTheirTerminal() {
        Aid visa = aid("A0000000031010", "Visa", "VISA");
        Aid mastercard = aid("A0000000041010", "Mastercard", "MC");
        Map<String, Object> terminal = new LinkedHashMap<>();
        // The terminal lists Mastercard before Visa and repeats Visa.
        terminal.put("getSupportedApplicationIds", aids(mastercard, visa));
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("getSupportedApplicationIds", aids(visa));
        values.put("getTerminal", proxy(Terminal.class, terminal));
        Capabilities capabilities = capabilities(values);

        // The capabilities' own cards come first, then the terminal's. Each id appears once.
        assertEquals(Arrays.asList("A0000000031010", "A0000000041010"), list(CapabilitiesUtil.cardApplicationIds(capabilities)));
        assertEquals(Arrays.asList("Visa", "Mastercard"), list(CapabilitiesUtil.cardNames(capabilities)));
        assertEquals(Arrays.asList("VISA", "MC"), list(CapabilitiesUtil.cardSchemes(capabilities)));
        // Null capabilities give an empty result, not an exception.
        assertTrue(CapabilitiesUtil.cardSchemes(null).isEmpty());
    }

    @Test
    public void countriesAndLanguagesStartWithTheStoresOwn() {
        Map<String, Object> store = new LinkedHashMap<>();
        store.put("getCountry", Country.Sweden);
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("getStore", proxy(Store.class, store));
        values.put("getSupportedLocales", new LinkedHashSet<>(Arrays.asList(Locale.UK, new Locale("da", "DK"), new Locale("sv", "SE"))));
        Capabilities capabilities = capabilities(values);

        // The store's country comes first, followed by the countries of the locales in their
        // order. Sweden, also given by sv-SE, is not repeated.
        assertEquals(Arrays.asList(Country.Sweden, Country.UnitedKingdom, Country.Denmark), list(CapabilitiesUtil.supportedCountries(capabilities)));
        // The store's language leads, and "sv" from sv-SE is not repeated.
        assertEquals(Arrays.asList("sv", "en", "da"), list(CapabilitiesUtil.supportedLanguages(capabilities)));
    }

    @Test
    public void anActionIsContainedUnlessItsCompatibilityIsNone() {
        Map<Class<?>, ClientCompatibility> actions = new LinkedHashMap<>();
        actions.put(LoginRenbeza.class, ClientCompatibility.PARTIAL);
        actions.put(ConfigureRenbeza.class, ClientCompatibility.NONE);
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("getSupportedActions", actions);
        Capabilities capabilities = capabilities(values);

        // PARTIAL counts as supported, NONE does not, and a missing action does not either.
        assertTrue(capabilities.contains(LoginRenbeza.class));
        assertFalse(capabilities.contains(ConfigureRenbeza.class));
        assertFalse(capabilities.contains(PaymentTransaction.class));
    }

    @Test
    public void readinessFollowsTheLoginLockAndConfiguredTerminal() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("getAuthenticated", true);
        values.put("getLocked", true);
        // A non-null terminal id counts as configured.
        values.put("getTerminalId", "T-1");
        values.put("getCompatibility", ClientCompatibility.FULL);
        Readiness readiness = capabilities(values).getReadiness();

        assertTrue(readiness.getAuthenticated());
        assertTrue(readiness.getConfigured());
        // A locked client is not ready, even when authenticated, configured and FULL.
        assertFalse(readiness.getReady());
    }

    private static <T> List<T> list(Iterable<T> values) {
        List<T> list = new java.util.ArrayList<>();
        for (T value : values) list.add(value);
        return list;
    }
}
