package org.obnelin.nod.client.listener;

/**
 * A CommandListenerException, so catching that or NODClientException also catches this.
 */
public class APDUListenerException extends CommandListenerException {
    public APDUListenerException(String message) {
        super(message);
    }

    public APDUListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
