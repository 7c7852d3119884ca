/*
 * Reports a maintenance-related state of a terminal, such as begin or end of maintenance, shutdown
 * or an alarm, as one MaintenanceEventType together with ECR id, terminal id, timestamp and
 * free-text details. The nested Builder collects these five values through setters that return the
 * builder, and build() passes it to the private constructor, which copies each value into a final
 * field.
 */
package com.solralio.vim.api.events;

import java.util.Date;

/**
 * A MaintenanceEvent reports a maintenance related state change of a payment terminal,
 * e.g. the begin or end of maintenance or a shutdown. It is delivered via
 * {@link com.solralio.vim.api.listeners.VimApiListener#onTerminalMaintenanceEvent(MaintenanceEvent)}.
 */
public class MaintenanceEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final MaintenanceEventType type;
    /**
     * Optional free text; it stays null if details() is never called on the builder.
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

    public MaintenanceEventType getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "MaintenanceEvent{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", type=" + type +
                ", details='" + details + '\'' +
                '}';
    }

    /**
     * Takes the builder's current values, so later setter calls on the same builder do not change
     * this event's fields.
     */
    private MaintenanceEvent(Builder builder) {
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
        private MaintenanceEventType type;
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

        public final Builder type(MaintenanceEventType type) {
            this.type = type;
            return this;
        }

        public final Builder details(String details) {
            this.details = details;
            return this;
        }

        /**
         * Nothing is checked or defaulted, so unlike BarcodeScanEvent the timestamp is null when
         * not set explicitly.
         */
        public final MaintenanceEvent build() {
            return new MaintenanceEvent(this);
        }
    }
}
