package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.TRANSPORT_RECEIVE_MALFORMED_DATA;

/**
 * Failed to receive message because incoming data is malformed.
 */
public class TransportReceiveMalformedDataException extends DriverGenericException {

    /**
     * Maps TRANSPORT_RECEIVE_MALFORMED_DATA (106), bytes that arrived but could not be read as a
     * message.
     */
    public TransportReceiveMalformedDataException() {
        super(TRANSPORT_RECEIVE_MALFORMED_DATA, "Failed to receive message because incoming data is malformed.");
    }
}
