package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClient;

public interface BuzzerListener {
    /**
     * Declares no checked exception and returns nothing, unlike the APDU and media listeners.
     */
    void buzzer(int flag, long length, long wait, int count, NODClient client);
}
