package io.renbeza.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.renbeza.client.Action;
import io.renbeza.client.Failure;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.Request;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.domain.RenbezaCredentials;
import io.renbeza.client.domain.Store;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The callback forms of the config actions, run against a config manager that makes each request
 * at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCallsTest {

    /** A request made by the manager below: records whether it was processed and how it was aborted. */
    private static final class Made {
        Action<?> action;
        Long requestCode;
        boolean processed;
        Integer abortCode;
        final Map<String, Object> options = new HashMap<>();
        Request request;
    }

    /**
     * One entry per request made, in call order; the tests pick them by index.
     */
    private final List<Made> made = new ArrayList<>();

    /**
     * Only the three-argument requestFor is answered. The request is recorded and handed to the
     * consumer before true is returned, so each call's work on the request is done by the time
     * call returns.
     */
    @SuppressWarnings("unchecked")
    private final ConfigManager manager = (ConfigManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ConfigManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("requestFor") && args.length == 3) {
                    Made m = new Made();
                    m.action = (Action<?>) args[0];
                    m.requestCode = (Long) args[1];
                    m.request = request(m);
                    made.add(m);
                    ((Consumer<Request>) args[2]).accept(m.request);
                    return true;
                }
                return InvocationHandler.invokeDefault(proxy, method, args);
            });

    /**
     * The options map each setX and getX to the key "X". The login test, for example, finds its
     * locale under "AppLocale".
     */
    private static Request request(Made m) {
        RequestOptions options = (RequestOptions) Proxy.newProxyInstance(
                ConfigCallsTest.class.getClassLoader(), new Class<?>[]{RequestOptions.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("set")) {
                        m.options.put(name.substring(3), args[0]);
                        return null;
                    }
                    if (name.startsWith("get")) return m.options.get(name.substring(3));
                    return InvocationHandler.invokeDefault(proxy, method, args);
                });
        // toString is answered here because invokeDefault only runs default interface methods and
        // would throw for it.
        return (Request) Proxy.newProxyInstance(
                ConfigCallsTest.class.getClassLoader(), new Class<?>[]{Request.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "process": m.processed = true; return true;
                        case "getOptions": return options;
                        case "getRequestCode": return m.requestCode;
                        case "getAction": return m.action;
                        case "abort": m.abortCode = (Integer) args[0]; return true;
                        case "toString": return "request";
                        default: return InvocationHandler.invokeDefault(proxy, method, args);
                    }
                });
    }

    /** Records what the action's store callback is answered with. */
    private static final class Answer {
        Object store;
        String partnerTerminalId;
        boolean called;
    }

    private static ConfigureRenbezaOnStoreCallback storeCallback(Answer answer) {
        return (ConfigureRenbezaOnStoreCallback) Proxy.newProxyInstance(
                ConfigCallsTest.class.getClassLoader(), new Class<?>[]{ConfigureRenbezaOnStoreCallback.class}, (proxy, method, args) -> {
                    // Only invoke with three arguments records; the second argument is the store
                    // or reference chosen, the third the partner terminal id.
                    if (method.getName().equals("invoke") && args.length == 3) {
                        answer.called = true;
                        answer.store = args[1];
                        answer.partnerTerminalId = (String) args[2];
                        return null;
                    }
                    return InvocationHandler.invokeDefault(proxy, method, args);
                });
    }

    @Test
    public void configureByReferenceProcessesTheRequestAndAnswersTheReference() {
        StoreReference<String> reference = ConfigUtil.acquirerStoreIdReferenceOf("A-42", true);
        List<Object> outcome = new ArrayList<>();
        // 442 is the request code the manager is asked for. The fourth argument, true, has the
        // request processed and returned.
        Request request = ConfigureRenbeza.call(manager, reference, false, true, 442L, (store, failure) -> outcome.add(failure));

        Made m = made.get(0);
        assertSame(m.request, request);
        assertTrue(m.processed);
        assertEquals(Long.valueOf(442), m.requestCode);

        // Even with no stores offered, the store callback is answered with the reference given to
        // call and no partner terminal id.
        Answer answer = new Answer();
        ((ConfigureRenbeza) m.action).onStore(request, Collections.<Store>emptyList(), storeCallback(answer));
        assertSame(reference, answer.store);
        assertNull(answer.partnerTerminalId);
    }

    @Test
    public void autoLoginDecidesWhetherTheRequestIsProcessedAndReturned() {
        StoreReference<Long> reference = ConfigUtil.storeIdReferenceOf(7L, true);

        // false returns the request unprocessed, leaving processing to the caller; null processes
        // it and returns null.
        Request unprocessed = ConfigureRenbeza.call(manager, reference, false, false, null, (store, failure) -> { });
        assertSame(made.get(0).request, unprocessed);
        assertFalse(made.get(0).processed);

        Request nonBlocking = ConfigureRenbeza.call(manager, reference, false, null, null, (store, failure) -> { });
        assertNull(nonBlocking);
        assertTrue(made.get(1).processed);
    }

    @Test
    public void configureWithoutStoreChooserAbortsWhenStoresAreOffered() {
        ConfigureRenbeza.call(manager, (ConfigureRenbezaOnStore) null, false, true, null, (store, failure) -> { });
        Made m = made.get(0);

        // Without a store chooser, offered stores end the request: it is aborted with code 111 and
        // the store callback is never invoked.
        Answer answer = new Answer();
        ((ConfigureRenbeza) m.action).onStore(m.request, Collections.<Store>emptyList(), storeCallback(answer));
        assertFalse(answer.called);
        assertEquals(Integer.valueOf(111), m.abortCode);
    }

    @Test
    public void failureWithoutRequestReachesTheCallback() {
        List<Failure> failures = new ArrayList<>();
        // The locale reaches the request's options under "AppLocale", and true becomes the
        // action's force flag.
        LoginAtRenbeza.call(manager, true, Locale.GERMANY, null, (result, failure) -> failures.add(failure));
        Made m = made.get(0);
        assertEquals(Locale.GERMANY, m.options.get("AppLocale"));
        assertTrue(((LoginAtRenbeza) m.action).getForce());

        Failure failure = (Failure) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Failure.class}, (proxy, method, args) -> null);
        // A failure with no request still reaches the caller's callback exactly once, as the same
        // object.
        m.action.onFailure(manager, null, failure);
        assertEquals(1, failures.size());
        assertSame(failure, failures.get(0));
    }

    @Test
    public void loginAnswersTheGivenCredentialsInEveryState() {
        RenbezaCredentials credentials = io.renbeza.client.domain.DomainUtil.usernamePasswordOf(
                "user".toCharArray(), "secret".toCharArray(), null);
        List<Object> answered = new ArrayList<>();
        // Records the credentials that each invoke answers with, which is its second argument.
        @SuppressWarnings("unchecked")
        Action.Callback<RenbezaCredentials> handler = (Action.Callback<RenbezaCredentials>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Action.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("invoke")) answered.add(args[1]);
                    return null;
                });

        RenbezaKey key = (RenbezaKey) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RenbezaKey.class}, (proxy, method, args) -> null);

        LoginRenbeza.call(manager, credentials, true, true, null, (result, failure) -> { });
        LoginRenbeza action = (LoginRenbeza) made.get(0).action;
        assertTrue(action.getForce());
        // A locked app is answered like a first ask: both states get the very credentials given to
        // call.
        action.onCredentials(made.get(0).request, LoginRenbeza.State.ENTER_CREDENTIALS, key, handler);
        action.onCredentials(made.get(0).request, LoginRenbeza.State.RENBEZA_LOCKED, key, handler);
        assertEquals(2, answered.size());
        assertSame(credentials, answered.get(0));
        assertSame(credentials, answered.get(1));
    }
}
