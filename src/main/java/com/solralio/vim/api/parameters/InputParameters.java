/*
 * Immutable request for user input on the ECR side, holding the ECR id, the kind of input wanted
 * and a timeout in seconds. The Builder collects the values, and build requires the id and the
 * input type before the private constructor copies them. The timeout is carried as given without
 * any range check.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.InputType;

public class InputParameters {
    private final String ecrId;
    private final InputType inputType;
    /**
     * The value is not checked, so zero or negative values reach consumers unchanged.
     */
    private final int timeoutInSeconds;

    public String getEcrId() {
        return ecrId;
    }

    public InputType getInputType() {
        return inputType;
    }

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    @Override
    public String toString() {
        return "InputParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", inputType=" + inputType +
                ", timeoutInSeconds=" + timeoutInSeconds +
                '}';
    }

    private InputParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.inputType = builder.inputType;
        this.timeoutInSeconds = builder.timeoutInSeconds;
    }

    public static class Builder {
        private String ecrId;
        private InputType inputType;
        /**
         * Defaults to 0 when the caller never sets a timeout.
         */
        private int timeoutInSeconds = 0;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Accepts any int, including 0 and negatives, since build does not validate it.
         */
        public Builder timeoutInSeconds(int timeoutInSeconds) {
            this.timeoutInSeconds = timeoutInSeconds;
            return this;
        }

        public Builder inputType(InputType inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * The id is checked before the input type, so a builder missing both reports the EcrId
         * message.
         */
        public InputParameters build() {
            validateEcrId();
            validateInputType();
            return new InputParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateInputType() {
            // Only null is rejected, so any InputType value is accepted.
            if (inputType == null) {
                throw new IllegalArgumentException("InputType is required.");
            }
        }
    }
}
