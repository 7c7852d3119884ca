package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClient;

public interface MediaContentsListener {
    /**
     * Failure is reported by throwing MediaContentsListenerException.
     */
    void mediaContents(String mediaContents, NODClient client) throws MediaContentsListenerException;
}
