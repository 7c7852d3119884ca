package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import rx.Subscription;

/**
 * The terminal events that the app posts on its event bus (display and print texts, completed and
 * failed transactions), collected for a test until it closes them.
 */
class TerminalEvents {

    /**
     * Copy-on-write because the bus can add events from other threads while a test iterates the
     * list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    TerminalEvents() {
        for (Class<?> type : new Class<?>[] {CardTerminalDisplayTextEvent.class, CardTerminalPrintTextEvent.class,
                CardTerminalTransactionCompleteEvent.class, CardTerminalTransactionFailedEvent.class}) {
            // One subscription per event type, kept so close can end them all.
            subscriptions.add(EventBus.getInstance().register(type).subscribe(events::add));
        }
    }

    <T> List<T> of(Class<T> type) {
        // Matching events in arrival order; an empty list when none has come.
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    /** The count-th event of the type, with the main looper run until it comes (at most 15 s). */
    <T> T await(Class<T> type, int count) throws InterruptedException {
        // Count is 1-based: count 2 waits for two events of the type and returns the second.
        await(() -> of(type).size() >= count);
        return of(type).get(count - 1);
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // After the deadline the condition is checked once more, so a hit at the last moment still
        // passes.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the work posted to the main looper; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    Object last() {
        return events.get(events.size() - 1);
    }

    void clear() {
        events.clear();
    }

    void close() {
        // The bus is a single instance shared by the whole run; without this, later tests' events
        // would keep arriving here.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
