/*
 * Immutable event carrying an event code and a progress count against a total, all fixed at
 * construction.
 */
package no.obsavik.mobile.pos.bus.events;

public class SyncProgressEvent {
    private final int event;
    /**
     * Values are stored as given; nothing keeps progress within total or total above zero.
     */
    private final int progress;
    private final int total;

    public SyncProgressEvent(int event, int progress, int total) {
        this.event = event;
        this.progress = progress;
        this.total = total;
    }

    public int getEvent() {
        return event;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }
}
