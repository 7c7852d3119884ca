/*
 * Maps the NOT_IMPLEMENTED error; its message is empty, so only the error-number prefix remains.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.NOT_IMPLEMENTED;

/**
 * Not implemented yet, exception.
 */
public class NotImplementedDriverException extends DriverGenericException {

    public NotImplementedDriverException() {
        super(NOT_IMPLEMENTED, "");
    }
}
