/*
 * Carries a failed account selection: the ECR and terminal ids, the error type and an optional
 * text reason. The nested Builder gathers the values, and build copies them through the private
 * constructor into final fields without checking any of them. Unlike the operation selection
 * failure, it holds no account id.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

/** This object contains failure result of the request to accept account selection. */
public class AccountSelectionFailureResult {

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
        // Strings appear in single quotes and the error bare, so a missing reason prints as
        // additionalReason='null'.
        return "AccountSelectionFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                '}';
    }

    private AccountSelectionFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
    }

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

        /**
         * Performs no validation, so the result keeps whatever was set and null for anything left
         * out; builder changes made after this call do not reach it.
         */
        public AccountSelectionFailureResult build() {
            return new AccountSelectionFailureResult(this);
        }
    }
}
