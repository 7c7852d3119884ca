/*
 * Carries the three values for a transaction status query: the ECR id, the service id of the
 * request being asked about, and the kind of status wanted. The builder collects them through
 * chained setters. build() checks all three before the private constructor copies them, so every
 * instance has a non-empty ecrId and referenceServiceId and a non-null transactionStatusType.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.TransactionStatusType;

/**
 * Parameter object for asking the transaction status
 * associated with reference service id and valid ecr id.
 */
public class TransactionStatusParameters {
    private final String ecrId;
    private final String referenceServiceId;
    private final TransactionStatusType transactionStatusType;

    public String getEcrId() {
        return ecrId;
    }

    public String getReferenceServiceId() {
        return referenceServiceId;
    }

    public TransactionStatusType getTransactionStatusType() {
        return transactionStatusType;
    }

    @Override
    public String toString() {
        return "TransactionStatusParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", referenceServiceId='" + referenceServiceId + '\'' +
                ", transactionStatusType=" + transactionStatusType +
                '}';
    }

    /**
     * Only build() calls this, after validation, so a constructed instance always satisfies the
     * three checks.
     */
    private TransactionStatusParameters(TransactionStatusParameters.Builder builder) {
        this.ecrId = builder.ecrId;
        this.referenceServiceId = builder.referenceServiceId;
        this.transactionStatusType = builder.transactionStatusType;
    }

    /**
     * Parameter object builder
     */
    public static class Builder {
        private String ecrId;
        private String referenceServiceId;
        private TransactionStatusType transactionStatusType;

        /**
         * Unique identifier for the ECR.
         */
        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Unique identifier of the request.
         */
        public TransactionStatusParameters.Builder referenceServiceId(String referenceServiceId) {
            this.referenceServiceId = referenceServiceId;
            return this;
        }

        /**
         * No default exists, so leaving this unset makes build() fail.
         */
        public TransactionStatusParameters.Builder transactionStatusType(TransactionStatusType transactionStatusType) {
            this.transactionStatusType = transactionStatusType;
            return this;
        }

        /**
         * The checks run in the order ecrId, referenceServiceId, type, and the first failure
         * throws IllegalArgumentException. A builder missing all three values therefore reports
         * only the EcrId message.
         */
        public TransactionStatusParameters build() {
            validateEcrId();
            validateReferenceServiceId();
            validateTransactionStatusType();
            return new TransactionStatusParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateReferenceServiceId() {
            // An empty string is rejected the same way as null; any non-empty value passes,
            // including one made only of spaces.
            if (referenceServiceId == null || referenceServiceId.isEmpty()) {
                throw new IllegalArgumentException("ReferenceServiceId is required.");
            }
        }


        private void validateTransactionStatusType() {
            if (transactionStatusType == null) {
                throw new IllegalArgumentException("TransactionStatusType is required.");
            }
        }

    }
}
