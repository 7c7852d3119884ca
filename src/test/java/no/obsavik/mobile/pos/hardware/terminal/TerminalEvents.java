package no.obsavik.mobile.pos.hardware.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.bus.EventBus;
import rx.Subscription;

/**
 * The terminal events that the app posts on its event bus (display and print texts, completed and
 * failed transactions), collected for a test until it closes them.
 */
class TerminalEvents {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    TerminalEvents() {
        for (Class<?> type : new Class<?>[] {CardTerminalDisplayTextEvent.class, CardTerminalPrintTextEvent.class,
                CardTerminalTransactionCompleteEvent.class, CardTerminalTransactionFailedEvent.class}) {
            subscriptions.add(EventBus.getInstance().register(type).subscribe(events::add));
        }
    }

    <T> List<T> of(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    Object last() {
        return events.get(events.size() - 1);
    }

    void clear() {
        events.clear();
    }

    void close() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
