package no.obsavik.mobile.pos.bus.events;

/**
 * Progress of a full data sync: progress steps done out of total.
 */
public class DataSyncProgressEvent {
    /**
     * Raw counts only; a receiver that computes a percentage must handle a total of 0.
     */
    private final int progress;
    private final int total;

    public DataSyncProgressEvent(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }
}
