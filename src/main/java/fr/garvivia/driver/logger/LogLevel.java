package fr.garvivia.driver.logger;

/**
 * Represents different kind of log levels.
 */
public enum LogLevel {
    /**
     * Listed from most to least verbose; each label is one lowercase char.
     */
    VERBOSE('v'),
    DEBUG('d'),
    INFO('i'),
    WARNING('w'),
    ERROR('e');

    public final char label;

    LogLevel(char label) {
        this.label = label;
    }
}
