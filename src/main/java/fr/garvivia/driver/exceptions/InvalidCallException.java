package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.INVALID_CALL;

/**
 * Function has been called incorrectly or at the wrong time
 */
public class InvalidCallException extends DriverGenericException {

    /**
     * Maps INVALID_CALL (110) to a fixed message about misuse or timing.
     */
    public InvalidCallException() {
        super(INVALID_CALL, "Function has been called incorrectly or at the wrong time");
    }
}
