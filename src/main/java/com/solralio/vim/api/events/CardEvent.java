/*
 * Holds a card event for a terminal, insertion or removal as given by CardEventType, along with
 * ECR id, terminal id and timestamp. As with the other events here, the private constructor copies
 * the values the nested Builder collected, and the chained setters return that builder.
 */
package com.solralio.vim.api.events;

import java.util.Date;

/**
 * Card event reported by a payment terminal, e.g. a card being inserted or removed.
 * It is delivered via {@link com.solralio.vim.api.listeners.VimApiListener#onCardEvent(CardEvent)}.
 */
public class CardEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final CardEventType type;
    
    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "CardEvent{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", type=" + type +
                '}';
    }

    /**
     * Copies each builder field as it stands; no value is checked or defaulted.
     */
    private CardEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
    }
    
    public CardEventType getType() {
        return type;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private CardEventType type;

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

        public final Builder type(CardEventType type) {
            this.type = type;
            return this;
        }

        /**
         * Unlike BarcodeScanEvent.Builder, no default timestamp is supplied here, so the event's
         * timestamp stays null unless timestamp() was called; type is likewise null if never set.
         */
        public final CardEvent build() {
            return new CardEvent(this);
        }
    }
}
