/*
 * Base checked exception of the driver; the message becomes "Error number: <value>. " followed by
 * the given text.
 */
package fr.garvivia.driver.exceptions;

/**
 * A generic driver exception.
 */
public class DriverGenericException extends Exception {

    public DriverGenericException(fr.garvivia.driver.Error error, String message) {
        super("Error number: " + error.getValue() + ". " + message);
    }
}
