package io.renbeza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client API pieces the samples rest on: handlers backed by an executor or another handler,
 * the readiness rule and the SDK version check of a descriptor.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientApiTest {

    /**
     * A descriptor whose proxy answers only getSdkVersion; every other method, sdkVersionAtLeast
     * included, runs its default body, so these tests check the interface's own comparison.
     */
    private static Descriptor descriptor(String sdkVersion) {
        return (Descriptor) Proxy.newProxyInstance(ClientApiTest.class.getClassLoader(), new Class<?>[]{Descriptor.class},
                (proxy, method, args) -> method.getName().equals("getSdkVersion") ? sdkVersion : InvocationHandler.invokeDefault(proxy, method, args));
    }

    @Test
    public void executorHandlerRunsMessagesOnTheExecutor() throws Exception {
        // The pool thread gets its own name, so the message's thread can be told apart from the
        // test thread.
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "pool"));
        try {
            Handler handler = ClientUtil.newHandler(executor, "pos-executor", false);
            AtomicReference<String> thread = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);
            handler.post(() -> {
                thread.set(Thread.currentThread().getName());
                done.countDown();
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals("pool", thread.get());
        } finally {
            // shutdownNow also interrupts a message still running, so a failed wait does not leave
            // the pool thread behind.
            executor.shutdownNow();
        }
    }

    @Test
    public void interceptedPostFromARunningMessageRunsAtOnceOnABusyExecutor() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Handler handler = ClientUtil.newHandler(executor, "pos-executor", true);
            // Both adds run on the pool thread. countDown happens before await returns, so the
            // test thread sees the list's contents without locking.
            List<String> order = new ArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            handler.post(() -> {
                // The single pool thread is busy here, so a queued inner message could only run
                // after this one; intercepted, it runs before post returns.
                handler.post(() -> order.add("inner"));
                order.add("outer");
                done.countDown();
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("inner", "outer"), order);
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void handlerBackedByAHandlerRunsOnTheParentThread() throws Exception {
        Handler parent = ClientUtil.newHandler("parent", true);
        Handler child = ClientUtil.newHandler(parent, "child");
        // The child has a looper of its own, yet its messages run on the parent's thread.
        assertNotSame(parent.getLooper(), child.getLooper());
        AtomicReference<Thread> thread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        child.post(() -> {
            thread.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(parent.getLooper().getThread(), thread.get());
    }

    @Test
    public void readyOnlyWhenConfiguredAuthenticatedAndNeitherLockedNorQuarantined() {
        // Compatibility and the last value stay fixed, so each false case differs from the ready
        // one in a single flag.
        assertTrue(new Readiness(true, true, false, false, ClientCompatibility.FULL, 1L).getReady());
        assertFalse(new Readiness(false, true, false, false, ClientCompatibility.FULL, 1L).getReady());
        assertFalse(new Readiness(true, false, false, false, ClientCompatibility.FULL, 1L).getReady());
        assertFalse(new Readiness(true, true, true, false, ClientCompatibility.FULL, 1L).getReady());
        assertFalse(new Readiness(true, true, false, true, ClientCompatibility.FULL, 1L).getReady());
    }

    @Test
    public void sdkVersionIsComparedPartByPart() {
        Descriptor descriptor = descriptor("1.8.2-rc1");
        assertTrue(descriptor.sdkVersionAtLeast(1, 8, 0));
        // The "-rc1" suffix does not lower the version: 1.8.2-rc1 still counts as at least 1.8.2.
        assertTrue(descriptor.sdkVersionAtLeast(1, 8, 2));
        assertFalse(descriptor.sdkVersionAtLeast(1, 9, 0));
        assertFalse(descriptor.sdkVersionAtLeast(2, 0, 0));
        // Missing parts count as 0.
        assertTrue(descriptor("2").sdkVersionAtLeast(1, 9, 9));
        assertFalse(descriptor("1.8").sdkVersionAtLeast(1, 8, 1));
    }
}
