package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.internal.protocol.DialogueType;

/**
 * How long a dialogue of one type may wait for the terminal, and whom to tell when it expires.
 */
public class TimeoutConfig {

    private final DialogueType messageType;
    private final int timeoutSeconds;
    private final TimeoutListener listener;
    private final String sessionId;

    public TimeoutConfig(DialogueType messageType, int timeoutSeconds, TimeoutListener listener, String sessionId) {
        this.messageType = messageType;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
        this.sessionId = sessionId;
    }

    public DialogueType getMessageType() {
        return messageType;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public TimeoutListener getListener() {
        return listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "TimeoutConfig{" +
                "messageType=" + messageType +
                ", timeoutSeconds=" + timeoutSeconds +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
