package no.obsavik.mobile.pos.data;

/**
 * Used to tell result of some operation
 */
public enum Message
{
    /**
     * Success result; every other constant is an error kind.
     */
    OK,
    /**
     * Race condition, when user is routed at the time when previous print is happening.
     */
    ERROR_ROUTED_RACE_CONDITION,
    /**
     * Attempt to route already routed item/modifier
     */
    ERROR_DUPLICATE_ATTEMPT,
    /**
     * Barcode is scanned but item not found.
     */
    ERROR_UNRESOLVED_BARCODE,
    /**
     * Unexpected case happened
     */
    ERROR_UNEXPECTED,
}
