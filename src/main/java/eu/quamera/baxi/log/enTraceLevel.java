package eu.quamera.baxi.log;

/**
 * Log levels; a lower value is a more important message, LOG_NEVER turns logging off.
 */
public enum enTraceLevel {
    LOG_NEVER(0),
    LOG_ALWAYS(1),
    LOG_ERR(2),
    LOG_TRACE(3),
    LOG_DEBUG(4);

    private final int value;

    enTraceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Values above LOG_DEBUG give LOG_DEBUG, values below 0 give LOG_NEVER.
     */
    public static enTraceLevel setFromIntValue(int value) {
        // Exact matches return the level, so 2 gives LOG_ERR.
        for (enTraceLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return value > LOG_DEBUG.value ? LOG_DEBUG : LOG_NEVER;
    }
}
