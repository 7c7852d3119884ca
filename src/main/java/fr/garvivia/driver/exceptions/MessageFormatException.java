package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.MESSAGE_FORMAT;

/**
 * Failed to parse message from the payment terminal.
 */
public class MessageFormatException extends DriverGenericException {

    /**
     * Maps MESSAGE_FORMAT (109); the message suggests missing XML fields in the terminal reply.
     */
    public MessageFormatException() {
        super(MESSAGE_FORMAT, "Failed to parse message from the payment terminal. Some XML fields may be missing");
    }
}
