/*
 * Immutable abort request that carries only an ECR identifier. It can be created only through the
 * nested Builder, whose build rejects a missing identifier before the private constructor copies
 * it.
 */
package com.solralio.vim.api.parameters;

public class AbortParameters {
    private final String ecrId;

    public String getEcrId() {
        return ecrId;
    }

    @Override
    public String toString() {
        return "AbortParameters{" +
                "ecrId='" + ecrId + '\'' +
                '}';
    }

    private AbortParameters(Builder builder) {
        this.ecrId = builder.ecrId;
    }

    public static class Builder {
        private String ecrId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Validation runs before construction, so no instance ever holds a null or empty ecrId.
         */
        public AbortParameters build() {
            validateEcrId();
            return new AbortParameters(this);
        }

        private void validateEcrId() {
            // An empty string fails the same way as null, with the same message.
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
