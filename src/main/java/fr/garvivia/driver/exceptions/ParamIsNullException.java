package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.PARAM_IS_NULL;

/**
 * A parameter given to a driver function is null.
 */
public class ParamIsNullException extends DriverGenericException {

    /**
     * Message is empty; the code prefix alone identifies the null parameter case.
     */
    public ParamIsNullException() {
        super(PARAM_IS_NULL, "");
    }
}
