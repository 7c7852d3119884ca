package fr.garvivia.driver;

/**
 * Represents all errors that can occurred when using the driver.
 */
public enum Error {
    /**
     * Codes are matched by value in fromValue, so each value must stay unique; 0 means success.
     */
    NONE(0x0),
    INTERNAL(0x1),
    /**
     * Driver-level codes start at 0x64 (100), leaving 0x2 to 0x63 unassigned.
     */
    PARAM_IS_NULL(0x64),
    NOT_IMPLEMENTED(0x65),
    TRANSPORT_CONNECT_FAILURE(0x66),
    TRANSPORT_DISCONNECT_FAILURE(0x67),
    TRANSPORT_CONNECTION_BROKEN(0x68),
    TRANSPORT_RECEIVE_TIMEOUT(0x69),
    TRANSPORT_RECEIVE_MALFORMED_DATA(0x6A),
    POI_IS_BUSY(0x6B),
    DRIVER_NOT_OPEN(0x6C),
    MESSAGE_FORMAT(0x6D),
    INVALID_CALL(0x6E);

    private final int value;

    /**
     * Creates instance of {@link Error} enum variant.
     * @param value Integer value of the enum.
     */
    Error(int value) {
        this.value = value;
    }

    /**
     * Get integer value of the enum.
     * @return integer value of the enum.
     */
    public int getValue() {
        return value;
    }

    /**
     * Get {@link Error} instance corresponding to the given integer value.
     * @param value integer value of well specified enum.
     * @return {@link Error} instance corresponding to the given integer value.
     * @throws IllegalArgumentException Exception thrown when given integer is not associated with an error.
     */
    public static Error fromValue(int value) throws IllegalArgumentException {
        // Linear scan over all variants; the first match wins, which is only correct while values
        // are unique.
        for (Error e : Error.values()) {
            if (e.value == value) {
                return e;
            }
        }
        // An unknown code from outside, such as 0x2, ends here rather than mapping to INTERNAL.
        throw new IllegalArgumentException("Invalid error: " + value);
    }

}
