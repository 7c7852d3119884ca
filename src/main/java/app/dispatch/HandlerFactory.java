/*
 * Creates named Android handlers that run at a chosen thread priority.
 */
package app.dispatch;

import android.os.Handler;

public final class HandlerFactory {
    public static final HandlerFactory INSTANCE = new HandlerFactory();

    private HandlerFactory() {}

    /**
     * Bit 2 of the mask means prio was omitted, so Thread.NORM_PRIORITY (5) is used.
     */
    public static Handler createHandler$default(HandlerFactory factory, String name, int prio, int mask, Object marker) {
        return factory.createHandler(name, (mask & 2) != 0 ? Thread.NORM_PRIORITY : prio);
    }

    /**
     * Creates a {@link LooperHandler} with the given name and priority.
     */
    public final Handler createHandler(String name, int prio) {
        return new LooperHandler(name, prio);
    }
}
