package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClient;

public interface LedListener {
    /**
     * Like BuzzerListener, declares no checked exception and returns nothing.
     */
    void led(int op, int color, long duration, int count, NODClient client);
}
