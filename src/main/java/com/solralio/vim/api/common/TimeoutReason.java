package com.solralio.vim.api.common;

/**
 * Identifies the ECR and terminal involved in a timeout.
 */
public class TimeoutReason {

    private final String ecrId;
    private final String terminalId;

    /**
     * get id of the ECR.
     *
     * @return id of the ECR
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * get id of the terminal.
     *
     * @return id of the terminal
     */
    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String toString() {
        return "TimeoutReason{"
                + "ecrId='" + ecrId + '\''
                + ", terminalId='" + terminalId + '\''
                + '}';
    }

    /**
     * Neither id is checked, so either may be null and is printed as 'null' by toString.
     */
    private TimeoutReason(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
    }

    /**
     * builder creates a class of TimeoutReason.
     */
    public static final class Builder {

        private String ecrId;
        private String terminalId;

        public final Builder ecrId(final String ecrIdValue) {
            this.ecrId = ecrIdValue;
            return this;
        }

        public final Builder terminalId(final String terminalIdValue) {
            this.terminalId = terminalIdValue;
            return this;
        }

        /**
         * No validation is done here, unlike ProxySoftwareInformation.
         */
        public final TimeoutReason build() {
            return new TimeoutReason(this);
        }
    }


}
