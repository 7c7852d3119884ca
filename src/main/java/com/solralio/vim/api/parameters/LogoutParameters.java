/*
 * Immutable logout request that carries only an ECR identifier. The final Builder rejects a null
 * or empty id at build time.
 */
package com.solralio.vim.api.parameters;

public class LogoutParameters {
    private final String ecrId;

    public String getEcrId() {
        return ecrId;
    }

    @Override
    public String toString() {
        return "LogoutParameters{" +
                "ecrId='" + ecrId + '\'' +
                '}';
    }

    private LogoutParameters(Builder builder) {
        this.ecrId = builder.ecrId;
    }

    /**
     * The class and its methods are final, so the builder's behaviour cannot be changed by
     * subclassing.
     */
    public static final class Builder {
        private String ecrId;

        public final Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final LogoutParameters build() {
            validateEcrId();
            return new LogoutParameters(this);
        }

        private void validateEcrId() {
            // Null and empty ids are both rejected with the same message.
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
