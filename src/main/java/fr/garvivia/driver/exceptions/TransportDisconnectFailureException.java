/*
 * Exception raised by ExceptionFactory for TRANSPORT_DISCONNECT_FAILURE; it takes no arguments and
 * builds a fixed message prefixed by its error number.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.TRANSPORT_DISCONNECT_FAILURE;

/**
 * Failed to disconnect transport layer exception.
 */
public class TransportDisconnectFailureException extends DriverGenericException {

    public TransportDisconnectFailureException() {
        super(TRANSPORT_DISCONNECT_FAILURE,
            "Failed to disconnect transport layer. It is possible that it was already disconnected");
    }
}
