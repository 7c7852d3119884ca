/*
 * Exception for the TRANSPORT_CONNECT_FAILURE error, raised by ExceptionFactory; it takes no
 * arguments and uses a fixed message.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.TRANSPORT_CONNECT_FAILURE;

/**
 * Failed to connect transport layer exception.
 */
public class TransportConnectFailureException extends DriverGenericException {

    public TransportConnectFailureException() {
        super(TRANSPORT_CONNECT_FAILURE, "Failed to connect transport layer");
    }
}
