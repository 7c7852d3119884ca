/*
 * Reports a change in the connection to one terminal, identified by terminal id only, with no ECR
 * id field unlike the other events here. Its ConnectionChangedEventType tells whether connecting
 * failed, the link closed or it was reestablished, and it may carry the TerminalInformation of
 * that terminal. Values are gathered by the nested Builder and copied by the private constructor
 * into final fields.
 */
package com.solralio.vim.api.events;

import com.solralio.vim.api.terminal_information.TerminalInformation;

import java.util.Date;

/**
 * ConnectionChangedEvent notifies about a change in the connection with a payment terminal. It is delivered via
 * {@link com.solralio.vim.api.listeners.VimApiListener#onConnectionChangedEvent(ConnectionChangedEvent)}.
 */
public class ConnectionChangedEvent {

    private final String terminalId;
    private final Date timestamp;
    private final ConnectionChangedEventType type;
    /**
     * Null unless the builder's terminalInformation() was called; toString() includes it through
     * its own string form.
     */
    private final TerminalInformation terminalInformation;

    public String getTerminalId() {
        return terminalId;
    }

    public Date getTimestamp() {
        return timestamp;
    }
    
    public ConnectionChangedEventType getType() {
        return type;
    }
    
    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }
    
    /**
     * Has no ECR id to print, since this event does not hold one.
     */
    @Override
    public String toString() {
        return "ConnectionChangedEvent{" +
                "terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", type=" + type +
                ", terminalInformation=" + terminalInformation +
                '}';
    }

    private ConnectionChangedEvent(Builder builder) {
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
        terminalInformation = builder.terminalInformation;
    }

    public static final class Builder {
        private String terminalId;
        private Date timestamp;
        private ConnectionChangedEventType type;
        private TerminalInformation terminalInformation;

        public Builder() {
        }

        public final Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder type(ConnectionChangedEventType type) {
            this.type = type;
            return this;
        }
        
        public final Builder terminalInformation(TerminalInformation terminalInformation) {
            this.terminalInformation = terminalInformation;
            return this;
        }

        /**
         * Builds without checks or defaults; a missing timestamp, type or terminal id stays null
         * in the event.
         */
        public final ConnectionChangedEvent build() {
            return new ConnectionChangedEvent(this);
        }
    }
}
