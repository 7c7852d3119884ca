package eu.quamera.baxi.util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Thread-safe list of event listeners; getListeners returns a copy to iterate over.
 */
public class EventListenerList {

    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public synchronized void add(EventListener listener) {
        // Null and duplicates (by equals) are ignored, so each listener is held once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(EventListener listener) {
        // Removing a listener that is not held does nothing.
        listeners.remove(listener);
    }

    public synchronized List<EventListener> getListeners() {
        // A copy, so listeners may add or remove themselves while the caller iterates.
        return new ArrayList<EventListener>(listeners);
    }
}
