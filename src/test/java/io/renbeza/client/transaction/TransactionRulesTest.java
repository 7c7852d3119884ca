package io.renbeza.client.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.renbeza.client.Capabilities;
import io.renbeza.client.Client;
import io.renbeza.client.ClientManager;
import io.renbeza.client.domain.AcquirerTerminal;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.CancellationPolicy;
import io.renbeza.client.domain.DomainUtil;
import io.renbeza.client.domain.PaymentProcessor;
import io.renbeza.client.domain.Terminal;
import io.renbeza.client.domain.Tip;
import io.renbeza.client.domain.Transaction;

@RunWith(RobolectricTestRunner.class)
public class TransactionRulesTest {

    /** An instance of the interface answering the named getters from the map, defaults run as written. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // A name in the map wins even over a default method. Unlisted default methods run their
        // own body, so derived getters work from the faked ones. Anything else returns null, and a
        // null for a primitive return type throws on unboxing.
        InvocationHandler handler = (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            return null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Map<String, Object> answers(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate name and value, so an odd count throws. Values must match the
        // getter's boxed return type, hence 50L for a long.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void tipAndSurchargeAreSplitOffTheAmount() {
        // The amount of 1150 carries a tip of 100 and a surcharge of 50. That gives 1050 without
        // the tip, 1100 without the surcharge, 150 added and a subtotal of 1000.
        Transaction withBoth = fake(Transaction.class, answers(
                "getAmount", new Amount(1150, "DKK"), "getTip", new Tip(new Amount(100, "DKK"), "emp"), "getSurcharge", 50L));
        assertEquals(new Amount(100, "DKK"), DomainUtil.getAmountTip(withBoth));
        assertEquals(new Amount(1050, "DKK"), DomainUtil.getAmountWithoutTip(withBoth));
        assertEquals(new Amount(50, "DKK"), DomainUtil.getAmountSurcharge(withBoth));
        assertEquals(new Amount(1100, "DKK"), DomainUtil.getAmountWithoutSurcharge(withBoth));
        assertEquals(new Amount(150, "DKK"), DomainUtil.getAmountAdded(withBoth));
        assertEquals(new Amount(1000, "DKK"), DomainUtil.getAmountSubtotal(withBoth));

        // With neither tip nor surcharge, the added amount is null rather than zero, and the
        // subtotal is the whole amount.
        Transaction plain = fake(Transaction.class, answers("getAmount", new Amount(1000, "DKK")));
        assertNull(DomainUtil.getAmountAdded(plain));
        assertEquals(new Amount(1000, "DKK"), DomainUtil.getAmountSubtotal(plain));
    }

    private static TransactionManager manager(long cancellationInterval, Terminal terminal) {
        Capabilities capabilities = fake(Capabilities.class, answers("getCancellationInterval", cancellationInterval, "getTerminal", terminal));
        ClientManager clientManager = fake(ClientManager.class, answers("getCapabilities", capabilities));
        Client client = fake(Client.class, answers("getClientManager", clientManager));
        // cancellable runs as a default method and reaches the interval and terminal through
        // getClient, getClientManager and getCapabilities.
        return fake(TransactionManager.class, answers("getClient", client));
    }

    @Test
    public void cancellableWithinTheIntervalUnlessIgnored() {
        // Dates are 1 s and 120 s old against a 60 s interval, so only the first falls inside it.
        long now = System.currentTimeMillis();
        Transaction recent = fake(Transaction.class, answers("getRequestId", "r1", "getDate", now - 1_000L));
        Transaction old = fake(Transaction.class, answers("getRequestId", "r2", "getDate", now - 120_000L));
        Transaction unknown = fake(Transaction.class, answers("getDate", now));
        TransactionManager manager = manager(60_000L, null);

        assertEquals("r1", manager.cancellable(recent, false, true));
        assertNull(manager.cancellable(old, false, true));
        // A true second argument lets the old transaction through despite the interval.
        assertEquals("r2", manager.cancellable(old, true, true));
        // With no request id there is nothing to return, even when the interval is ignored.
        assertNull(manager.cancellable(unknown, true, true));
    }

    @Test
    public void terminalCancellationPolicyDecidesWhenChecked() {
        PaymentProcessor processor = fake(PaymentProcessor.class, answers("getName", "p"));
        // A remaining time of 0 leaves no time to cancel.
        CancellationPolicy over = fake(CancellationPolicy.class, answers("remainingTime", 0L));
        AcquirerTerminal acquirerTerminal = fake(AcquirerTerminal.class, answers("getCancellationPolicy", over));
        Terminal terminal = fake(Terminal.class, answers("acquirerTerminal", acquirerTerminal));
        Transaction recent = fake(Transaction.class, answers(
                "getRequestId", "r1", "getDate", System.currentTimeMillis(), "getProcessor", processor));
        TransactionManager manager = manager(60_000L, terminal);

        // The policy refuses a transaction that the interval alone would accept.
        assertNull(manager.cancellable(recent, false, true));
        // A false third argument leaves the policy unconsulted, so the 60 s interval decides.
        assertEquals("r1", manager.cancellable(recent, false, false));
    }
}
