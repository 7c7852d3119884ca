/*
 * Holds one barcode scan reported for a terminal: the ECR id, terminal id, timestamp and scanned
 * Barcode, all in final fields. Instances come only from the nested Builder, whose setters store a
 * value and return the same builder for chaining; build() passes the builder to the private
 * constructor, which copies the four values across.
 */
package com.solralio.vim.api.events;

import com.solralio.vim.api.common.Barcode;

import java.util.Date;

/**
 * BarcodeScanEvent reports a scan event on a payment terminal.
 *
 * BarcodeScanEvent messages are delivered via {@link com.solralio.vim.api.listeners.VimApiListener#onBarcodeScanEvent(BarcodeScanEvent)}.
 */
public class BarcodeScanEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final Barcode barcode;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "BarcodeScanEvent{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", barcode=" + barcode +
                '}';
    }

    /**
     * Reads the builder's fields directly, so every value, including a null one, is taken as it
     * stands at the moment build() is called.
     */
    private BarcodeScanEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        barcode = builder.barcode;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private Barcode barcode;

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

        public final Builder barcode(Barcode barcode) {
            this.barcode = barcode;
            return this;
        }

        public final BarcodeScanEvent build() {
            // A missing timestamp is filled with the current time and written back into the
            // builder, so a second build() from the same builder reuses that Date rather than
            // taking a new one.
            if (timestamp == null) {
                timestamp = new Date();
            }
            return new BarcodeScanEvent(this);
        }
    }
}
