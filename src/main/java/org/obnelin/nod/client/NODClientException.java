/*
 * Checked exception NODClient throws when pickup, communication or URL building fails.
 */
package org.obnelin.nod.client;

public class NODClientException extends Exception {
    public NODClientException(String message) {
        super(message);
    }

    public NODClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
