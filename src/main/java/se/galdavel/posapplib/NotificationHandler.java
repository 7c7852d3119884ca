package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of notifications shown by the terminal
 */
public interface NotificationHandler {

    /**
     * event is null for an absent or unknown name, and text may be null.
     */
    void onNotification(NotificationEvent event, String text);
}
