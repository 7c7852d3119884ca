/*
 * Thrown for the DRIVER_NOT_OPEN error, with a fixed message prefixed by its error number.
 */
package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.DRIVER_NOT_OPEN;

/**
 * SDK is NOT opened.
 */
public class DriverNotOpenException extends DriverGenericException {

    public DriverNotOpenException() {
        super(DRIVER_NOT_OPEN, "Cannot perform operation because driver is not open.");
    }
}
