/*
 * Carries a failed input request: the ECR and terminal ids, the error type, an optional reason and
 * the input type the failure concerns. Values go through the nested Builder, and build copies them
 * via the private constructor into final fields without checking any, so each may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.InputType;

public class InputFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final FailureErrorType error;
    private final String additionalReason;
    private final InputType inputType;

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

    public InputType getInputType() {
        return inputType;
    }

    @Override
    public String toString() {
        // The ids and the reason are printed in single quotes, while error and inputType are
        // printed bare, so an unset inputType shows as inputType=null.
        return "InputFailureResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", error=" + error + ", additionalReason='" + additionalReason + '\'' +
            ", inputType=" + inputType + '}';
    }

    private InputFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        inputType = builder.inputType;
    }

    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private InputType inputType;

        public Builder() {
        }

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder error(FailureErrorType val) {
            error = val;
            return this;
        }

        public Builder additionalReason(String val) {
            additionalReason = val;
            return this;
        }

        public Builder inputType(InputType val) {
            inputType = val;
            return this;
        }

        /**
         * Each call creates a new result from the builder's current values; later setter calls do
         * not reach results already built.
         */
        public InputFailureResult build() {
            return new InputFailureResult(this);
        }
    }
}
