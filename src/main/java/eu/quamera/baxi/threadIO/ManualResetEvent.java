package eu.quamera.baxi.threadIO;

/**
 * Event that stays signalled from set() until reset(); waitOne with 0 waits without limit.
 */
public class ManualResetEvent {

    private boolean signalled;

    public ManualResetEvent(boolean initialState) {
        signalled = initialState;
    }

    public synchronized void set() {
        signalled = true;
        // Wakes every waiter. The event stays set until reset, so all of them pass.
        notifyAll();
    }

    public synchronized void reset() {
        signalled = false;
    }

    /**
     * Returns true when the event is signalled, false when timeoutMs ran out first.
     */
    public synchronized boolean waitOne(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The loop covers spurious wakeups and a reset that happens before a woken waiter runs.
        while (!signalled) {
            if (timeoutMs <= 0) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
        }
        return true;
    }
}
