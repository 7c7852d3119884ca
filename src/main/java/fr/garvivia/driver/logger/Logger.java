package fr.garvivia.driver.logger;

/**
 * A logger implementation wrapper. This driver don't have its implementation and requires one externally.
 */
public interface Logger {

    /**
     * Logs a message with specified {@code level} level.
     * @param level The level of the message to log.
     * @param message The message to log.
     */
    void log(LogLevel level, String message);
}
