package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.TRANSPORT_RECEIVE_TIMEOUT;

/**
 * Failed to receive message due to timeout.
 */
public class TransportReceiveTimeoutException extends DriverGenericException {

    /**
     * Maps TRANSPORT_RECEIVE_TIMEOUT (105), no reply arriving within the wait time.
     */
    public TransportReceiveTimeoutException() {
        super(TRANSPORT_RECEIVE_TIMEOUT, "Failed to receive message due to timeout.");
    }
}
