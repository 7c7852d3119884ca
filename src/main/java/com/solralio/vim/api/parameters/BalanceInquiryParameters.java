/*
 * Immutable balance inquiry request that carries only an ECR identifier. It is obtainable only
 * through the Builder, which rejects a null or empty id.
 */
package com.solralio.vim.api.parameters;

public class BalanceInquiryParameters {
    private final String ecrId;

    public String getEcrId() {
        return ecrId;
    }

    @Override
    public String toString() {
        return "BalanceInquiryParameters{" +
                "ecrId='" + ecrId + '\'' +
                '}';
    }

    private BalanceInquiryParameters(Builder builder) {
        this.ecrId = builder.ecrId;
    }

    public static class Builder {
        private String ecrId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public BalanceInquiryParameters build() {
            validateEcrId();
            return new BalanceInquiryParameters(this);
        }

        private void validateEcrId() {
            // Both null and the empty string fail here, so an instance always has a non-empty
            // ecrId.
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
