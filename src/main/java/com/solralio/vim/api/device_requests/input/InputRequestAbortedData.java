/*
 * Immutable record of which ECR and terminal an aborted input request belonged to, returned
 * instead of a result. It is built through the nested Builder, and both identifiers may be null
 * because build checks nothing.
 */
package com.solralio.vim.api.device_requests.input;

/**
 * Data returned upon aborting an InputRequest (in lieu of the result).
 */
public class InputRequestAbortedData {

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String toString() {
        return "InputRequestAbortedData{"
                + "ecrId='" + ecrId + '\''
                + ", terminalId='" + terminalId + '\''
                + '}';
    }

    private final String ecrId;
    private final String terminalId;

    /**
     * Values are copied from the builder at build time, so reusing the builder afterward leaves
     * this instance unchanged.
     */
    private InputRequestAbortedData(Builder b) {
        this.ecrId = b.ecrId;
        this.terminalId = b.terminalId;
    }

    /**
     * Builder used to simplify creation of {@link InputRequestAbortedData} object.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;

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

        public final InputRequestAbortedData build() {
            return new InputRequestAbortedData(this);
        }
    }
}
