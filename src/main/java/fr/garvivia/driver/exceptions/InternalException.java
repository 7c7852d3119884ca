/*
 * Carries the INTERNAL error with a caller-supplied message, such as for a null error.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.INTERNAL;

/**
 * An internal exception.
 */
public class InternalException extends DriverGenericException {

    public InternalException(String message) {
        super(INTERNAL, message);
    }
}
