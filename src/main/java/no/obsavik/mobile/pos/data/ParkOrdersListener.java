package no.obsavik.mobile.pos.data;

/**
 * Used to provide a callback when orders are parked
 */
public class ParkOrdersListener {
    /**
     * Hooks do nothing unless a subclass overrides them, so a listener can override only onStart
     * or only onComplete.
     */
    public void onStart() {
        // empty method to be overridden when needed
    }

    public void onComplete() {
        // empty method to be overridden when needed
    }
}
