/*
 * Carries a failed card info read: the ECR, terminal and service ids, the error type, an optional
 * reason, and two TransactionId values kept under ECR and terminal names. The nested Builder
 * collects the values; build hands it to the private constructor, which copies each into a final
 * field. No defaults are applied, so every field, including both transaction ids, is null unless
 * set.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;

public class CardInfoFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final FailureErrorType error;
    private final String additionalReason;
    /**
     * The two transaction ids are independent; setting one does not fill the other.
     */
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    @Override
    public String toString() {
        // The three string ids and the reason are quoted; the error and both transaction ids are
        // printed through their own toString, or as a bare null.
        return "CardInfoFailureResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", serviceId='" + serviceId + '\'' +
            ", error=" + error + ", additionalReason='" + additionalReason + '\'' +
            ", ecrTransactionId=" + ecrTransactionId + ", terminalTransactionId=" + terminalTransactionId + '}';
    }

    /**
     * Copies the builder's values at build time, so reusing the builder later does not alter this
     * result.
     */
    private CardInfoFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        ecrTransactionId = builder.ecrTransactionId;
        terminalTransactionId = builder.terminalTransactionId;
    }

    /**
     * Setters overwrite earlier values, accept null and return this for chaining.
     */
    public static class Builder {

        private String ecrId;
        private String terminalId;
        private String serviceId;
        private FailureErrorType error;
        private String additionalReason;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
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

        public Builder ecrTransactionId(TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        public Builder terminalTransactionId(TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        public CardInfoFailureResult build() {
            return new CardInfoFailureResult(this);
        }
    }
}
