package org.obnelin.nod.client.listener;

import java.util.Map;

import org.obnelin.nod.client.NODClient;

public interface QrTicketListener {
    /**
     * Receives a QR code with its animation and extra properties; the listener throws
     * MediaContentsListenerException when it cannot handle them.
     */
    void qrTicket(String qrCode, String animation, Map<String, Object> properties, NODClient client) throws MediaContentsListenerException;
}
