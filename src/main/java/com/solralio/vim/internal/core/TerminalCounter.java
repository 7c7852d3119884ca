/*
 * Caps how many terminals can be counted as connected, using a static counter guarded by
 * synchronized methods: tryAcquire takes a slot, release returns one, and reset clears them all.
 */
package com.solralio.vim.internal.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalCounter {
    private static final Logger logger = LoggerFactory.getLogger(TerminalCounter.class);
    /**
     * Read once, when the class is initialised; if SettingsHolder is not configured yet, the limit
     * is 1, and a later configure does not change it.
     */
    private static final int maxTerminals = SettingsHolder.getInstance() != null
                ? SettingsHolder.getInstance().getConfig().getMaxNumberOfConnectedTerminals() : 1;
    private static int count = 0;

    private TerminalCounter() {
        throw new IllegalStateException("Utility class");
    }

    public static synchronized boolean tryAcquire() {
        if (count >= maxTerminals) {
            logger.warn("Terminal count already at max level: {}", count);
            return false;
        }

        count++;
        return true;
    }

    public static synchronized void release() {
        if (count > 0) {
            count--;
        } else {
            logger.warn("Terminal count already zero");
        }
    }

    /**
     * Clears the count no matter how many slots are still held, so the next tryAcquire calls can
     * take up to maxTerminals slots again.
     */
    public static synchronized void reset() {
        count = 0;
    }
}
