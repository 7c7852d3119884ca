package org.obnelin.nod.client.listener;

import org.obnelin.nod.client.NODClientException;

/**
 * A failed HTTP exchange; retryAfter is the wait in milliseconds before the next attempt.
 */
public class HTTPListenerException extends NODClientException {
    private final int retryAfter;

    /**
     * retryAfter is in milliseconds and fixed at construction, e.g. 5000 means wait five seconds.
     */
    public HTTPListenerException(String message, int retryAfter) {
        super(message);
        this.retryAfter = retryAfter;
    }

    public int getRetryAfter() {
        return retryAfter;
    }
}
