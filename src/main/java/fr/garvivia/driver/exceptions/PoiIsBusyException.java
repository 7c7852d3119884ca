package fr.garvivia.driver.exceptions;

import static fr.garvivia.driver.Error.POI_IS_BUSY;

/**
 * Exception thrown when payment terminal is busy.
 */
public class PoiIsBusyException extends DriverGenericException {

    /**
     * Maps POI_IS_BUSY (107) when the terminal refuses a request while occupied.
     */
    public PoiIsBusyException() {
        super(POI_IS_BUSY, "Payment terminal is busy and cannot perform requested action");
    }
}
