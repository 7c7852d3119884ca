package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClient;

public interface APDUListener {
    /**
     * Takes one frame and returns the bytes to hand back; failure throws APDUListenerException.
     */
    byte[] APDUFrame(byte[] apduframe, boolean autoHandleAF, NODClient client) throws APDUListenerException;
}
