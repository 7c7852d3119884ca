/*
 * Holds a communication error with a terminal: ECR id, terminal id, timestamp, a
 * CommunicationErrorType saying whether sending failed or the terminal rejected the message, and
 * free-text details. The nested Builder collects the five values through chained setters, and
 * build() hands them to the private constructor, which copies them into final fields.
 */
package com.solralio.vim.api.events;

import java.util.Date;

/**
 * CommunicationErrorEvent reports a communication error with a payment terminal. It is delivered via
 * {@link com.solralio.vim.api.listeners.VimApiListener#onCommunicationErrorEvent(CommunicationErrorEvent)}.
 */
public class CommunicationErrorEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final CommunicationErrorType type;
    /**
     * Free text set through the builder's details(); toString() wraps it in quotes, so an unset
     * value prints as null inside quotes.
     */
    private final String details;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public CommunicationErrorType getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }


    @Override
    public String toString() {
        return "CommunicationErrorEvent{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", type=" + type +
                ", details='" + details + '\'' +
                '}';
    }

    /**
     * The Date reference is assigned as given, so the event and the builder's caller share the
     * same Date object.
     */
    private CommunicationErrorEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
        details = builder.details;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private CommunicationErrorType type;
        private String details;

        public Builder() {
        }

        public final Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder type(CommunicationErrorType type) {
            this.type = type;
            return this;
        }

        public final Builder details(String details) {
            this.details = details;
            return this;
        }

        /**
         * No field is required or defaulted here: unlike the barcode and account search builders,
         * a timestamp left unset stays null in the built event.
         */
        public final CommunicationErrorEvent build() {
            return new CommunicationErrorEvent(this);
        }
    }
}
