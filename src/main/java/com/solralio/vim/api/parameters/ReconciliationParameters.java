/*
 * Builds an immutable request for a settlement reconciliation, holding an ECR id and a
 * reconciliation type. Values are set through chained Builder calls and are checked only in
 * build(). build() throws IllegalArgumentException before the private constructor runs, so every
 * instance has a non-empty ecrId and a non-null type.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.ReconciliationType;

/**
 * Parameter object for settlement reconciliation transactions.
 * <p/>
 * Use the {@link Builder} to build an instance.
 */
public class ReconciliationParameters {

    private final String ecrId;
    private final ReconciliationType reconciliationType;

    /**
     * Unique identifier for the ECR.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Type of settlement reconciliation.
     */
    public ReconciliationType getReconciliationType() {
        return reconciliationType;
    }

    @Override
    public String toString() {
        return "ReconciliationParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", reconciliationType=" + reconciliationType +
                '}';
    }

    /**
     * Only build() reaches this, and only after both checks have passed, so fields are copied
     * without further checks.
     */
    private ReconciliationParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.reconciliationType = builder.reconciliationType;
    }

    /**
     * Parameter object builder
     */
    public static class Builder {
        private String ecrId;
        private ReconciliationType reconciliationType;

        /**
         * Unique identifier for the ECR.
         */
        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Type of settlement reconciliation.
         */
        public Builder reconciliationType(ReconciliationType reconciliationType) {
            this.reconciliationType = reconciliationType;
            return this;
        }

        /**
         * ecrId is checked first, so when both values are missing only the EcrId message is
         * reported.
         */
        public ReconciliationParameters build() {
            validateEcrId();
            validateReconciliationType();
            return new ReconciliationParameters(this);
        }

        private void validateEcrId() {
            // An empty string is rejected like null, but a string of spaces passes because
            // isEmpty() only tests for length zero.
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateReconciliationType() {
            if (reconciliationType == null) {
                throw new IllegalArgumentException("ReconciliationType is required.");
            }
        }
    }
}
