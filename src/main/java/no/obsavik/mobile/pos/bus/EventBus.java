/*
 * One shared relay carries every posted object, and register returns an Observable for one exact
 * class. postSticky also stores each event in a list keyed by its class hash, so postFromSticky
 * can replay the list until removeStickyEvent drops an event; all three of these methods lock that
 * map.
 */
package no.obsavik.mobile.pos.bus;

import android.util.Log;

import com.jakewharton.rxrelay.PublishRelay;
import com.jakewharton.rxrelay.Relay;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public class EventBus {

    private static final EventBus ourInstance = new EventBus();

    public static EventBus getInstance() {
        return ourInstance;
    }

    /**
     * Serialized so that posts from several threads never overlap; a PublishRelay keeps no
     * history, so subscribers see only events posted after they register.
     */
    private final Relay<Object, Object> busSubject = PublishRelay.create().toSerialized();

    /**
     * Keyed by Class.hashCode; lists are emptied but never removed from the map.
     */
    private final Map<Integer, List<Object>> stickyEventMap = new ConcurrentHashMap<>();

    private EventBus() {
    }

    public <T> Observable<T> register(Class<T> eventType) {
        // Matches the exact class with equals, so events of a subclass are not delivered, and the
        // unchecked cast holds after the filter.
        return busSubject.filter((eventItem) -> eventItem.getClass().equals(eventType)).map(eventItem -> (T) eventItem);
    }

    public void post(Object event) {
        Log.d("Obsavik", "post event = " + event + "   hash = " + event.hashCode());
        busSubject.call(event);
    }

    public void postSticky(Object event) {
        Log.d("Obsavik", "postSticky event = " + event + "   hash = " + event.hashCode());
        synchronized (stickyEventMap) {
            List<Object> stickyEvents = stickyEventMap.get(event.getClass().hashCode());
            if (null == stickyEvents) {
                stickyEvents = new LinkedList<>();
            }
            stickyEvents.add(event);
            stickyEventMap.put(event.getClass().hashCode(), stickyEvents);
            Log.d("Obsavik", "postSticky post event = " + event + "   hash = " + event.hashCode());
            // Posting while the lock is held keeps a replay from postFromSticky from interleaving
            // with it.
            post(event);
        }
    }

    public void postFromSticky(Class<?> eventType) {
        synchronized (stickyEventMap) {
            List<Object> stickyEvents = stickyEventMap.get(eventType.hashCode());
            if (null != stickyEvents) {
                // Loops over a copy because the lock is reentrant: a subscriber calling
                // removeStickyEvent during post could otherwise change the list mid-loop.
                for (Object eventItem : new LinkedList<>(stickyEvents)) {
                    post(eventItem);
                }
            }
        }
    }

    public void removeStickyEvent(Object event) {
        Log.d("Obsavik", "removeStickyEvent -> event = " + event + "   hash = " + event.hashCode());
        synchronized (stickyEventMap) {
            List<Object> stickyEvents = stickyEventMap.get(event.getClass().hashCode());
            Log.d("Obsavik", "     remove -> stickyEvents before = " + (stickyEvents != null ? stickyEvents.size() : 0));
            if (null != stickyEvents) {
                stickyEvents.remove(event);
            }
            Log.d("Obsavik", "     remove -> stickyEvents after = " + (stickyEvents != null ? stickyEvents.size() : 0));
        }
    }

}
