package se.galdavel.posapplib;

/**
 * What the terminal is showing the cardholder while a transaction runs.
 */
public enum NotificationEvent {
    /**
     * Read by exact name; a name not listed here reaches the handler as null.
     */
    PRESENT_CARD, ENTER_PIN, PROCESSING, REMOVE_CARD
}
