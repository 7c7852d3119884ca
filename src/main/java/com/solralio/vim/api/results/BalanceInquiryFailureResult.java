/*
 * Carries a failed balance inquiry: the ECR and terminal ids, the error type and an optional
 * reason. It is built through the nested Builder, whose build copies the values via the private
 * constructor into final fields with no checks.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

public class BalanceInquiryFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final FailureErrorType error;
    private final String additionalReason;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    @Override
    public String toString() {
        // The error is printed bare and the three strings in single quotes, so unset strings
        // appear as 'null'.
        return "BalanceInquiryFailureResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", error=" + error + ", additionalReason='" + additionalReason + '\'' + '}';
    }

    private BalanceInquiryFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
    }

    /**
     * Setters accept null, overwrite any earlier value and return this for chaining; build can be
     * called repeatedly, each time making a separate result.
     */
    public static class Builder {

        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder error(FailureErrorType error) {
            this.error = error;
            return this;
        }

        public Builder additionalReason(String additionalReason) {
            this.additionalReason = additionalReason;
            return this;
        }

        public BalanceInquiryFailureResult build() {
            return new BalanceInquiryFailureResult(this);
        }
    }
}
