package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClientException;

/**
 * Extends NODClientException, so runParallel's catch of that type covers it.
 */
public class CommandListenerException extends NODClientException {
    public CommandListenerException(String message) {
        super(message);
    }

    public CommandListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
