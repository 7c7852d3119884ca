/*
 * Exception for the TRANSPORT_CONNECTION_BROKEN error, raised by ExceptionFactory; it takes no
 * arguments and uses a fixed message.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.TRANSPORT_CONNECTION_BROKEN;

/**
 * Failed because connection is broken.
 */
public class TransportConnectionBrokenException extends DriverGenericException {

    public TransportConnectionBrokenException() {
        super(TRANSPORT_CONNECTION_BROKEN, "Failed due to broken connection");
    }
}
