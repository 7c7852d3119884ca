package org.obnelin.nod.client.listener;

/**
 * Thrown by media-content listeners such as QrTicketListener.qrTicket when they cannot handle
 * their content.
 */
public class MediaContentsListenerException extends CommandListenerException {
    public MediaContentsListenerException(String message) {
        super(message);
    }

    public MediaContentsListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
