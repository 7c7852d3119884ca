/*
 * Carries the amount requested for a partial account payment. The Builder stores it, and build
 * checks it against the same bounds as AccountItem's total before the private constructor copies
 * it. Every instance therefore holds a positive amount no larger than 99999999.999999.
 */
package com.solralio.vim.api.common.account;

import java.math.BigDecimal;

/**
 * Details of partial Account payment.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class PartialPaymentDetails {

    // Always non-null and greater than zero once built.
    private final BigDecimal requestedAmount;

    public BigDecimal getRequestedAmount() {
        return requestedAmount;
    }

    @Override
    public String toString() {
        return "PartialPaymentDetails{"
                +
                "requestedAmount=" + requestedAmount
                +
                '}';
    }

    public static final class Builder {

        /**
         * Inclusive upper bound: 99999999.999999 passes and 100000000 fails. The number of decimal
         * places is not otherwise limited.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        private BigDecimal requestedAmount;

        public Builder() {
        }

        public final Builder requestedAmount(final BigDecimal requestedAmount) {
            this.requestedAmount = requestedAmount;
            return this;
        }

        public final PartialPaymentDetails build() {
            validateRequestedAmount();
            return new PartialPaymentDetails(this);
        }

        /**
         * Checks run in the order null, above maximum, zero, negative. compareTo ignores scale, so
         * 0.000 is refused as zero and 25.50 passes.
         */
        private void validateRequestedAmount() {
            if (requestedAmount == null) {
                throw new IllegalArgumentException("Requested amount is required.");
            } else if (requestedAmount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("Requested amount " + requestedAmount
                        + " is greater than maximum allowed amount " + MAX_AMOUNT);
            } else if (requestedAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Requested amount may not be zero.");
            } else if (requestedAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Requested amount cannot be less than zero.");
            }
        }
    }

    private PartialPaymentDetails(final Builder builder) {
        this.requestedAmount = builder.requestedAmount;
    }
}
