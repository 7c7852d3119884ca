package org.obnelin.nod.client.listener;

/**
 * Thrown by MessageListener.message when a message cannot be handled.
 */
public class MessageListenerException extends CommandListenerException {
    public MessageListenerException(String message) {
        super(message);
    }

    public MessageListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
