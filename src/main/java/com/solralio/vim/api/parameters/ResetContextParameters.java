package com.solralio.vim.api.parameters;

/**
 * Parameter object for setting up a context reset.
 * <p/>
 * Use the {@link Builder} to build a context reset instance.
 */
public class ResetContextParameters {

    private final String ecrId;

    /**
     * EcrId identifies which EcrContext to reset
     */
    public String getEcrId() {
        return ecrId;
    }


    @Override
    public String toString() {
        return "ResetContextParameters{" +
                "ecrId='" + ecrId + '\'' +
                '}';
    }

    /**
     * Reached only through build(), so ecrId is never null or empty here.
     */
    private ResetContextParameters(Builder builder) {
        this.ecrId = builder.ecrId;
    }

    public static class Builder {
        private String ecrId;

        /**
         * Unique identifier for the ECR (defines the context)
         */
        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Only the ECR id is checked; a reset carries no other data.
         */
        public ResetContextParameters build() {
            validateEcrId();
            return new ResetContextParameters(this);
        }


        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

    }
}
