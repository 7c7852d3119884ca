package com.solralio.vim.api.common.account;

import java.math.BigDecimal;

/**
 * A class represents a request details for refund during payment processing.
 *
 * @see Builder
 */
public class RefundDetails {

    private final BigDecimal requestedAmount;

    public BigDecimal getRequestedAmount() {
        return requestedAmount;
    }

    @Override
    public String toString() {
        // The label printed here is PartialPaymentDetails, not RefundDetails, so log searches by
        // class name will not match it.
        return "PartialPaymentDetails{" +
            "requestedAmount=" + requestedAmount +
            "}";
    }

    private RefundDetails(final Builder builder) {
        this.requestedAmount = builder.requestedAmount;
    }

    public static final class Builder {

        private BigDecimal requestedAmount;

        /**
         * Inclusive upper bound; compareTo ignores scale, so 99999999.9999990 passes while
         * 100000000 fails.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        /**
         * Amount that is needed to be refunded. Constraints:
         * * amount with positive value
         * * its value should not be greater than 99999999.999999 (8 positive digits in front of .)
         *
         * @param requestedAmount amount that is needed to be refunded.
         */
        public final Builder requestedAmount(final BigDecimal requestedAmount) {
            this.requestedAmount = requestedAmount;
            return this;
        }

        public final RefundDetails build() {
            validateRequestedAmount();
            return new RefundDetails(this);
        }

        /**
         * Order of checks decides the message: null first, then above maximum, then zero, then
         * negative. compareTo is used so 0.00 counts as zero, which equals() would not.
         */
        private void validateRequestedAmount() {

            if (null == requestedAmount) {
                throw new IllegalArgumentException("Requested amount is required.");
            }

            if (requestedAmount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("Requested amount " + this.requestedAmount + " is greater " + "than maximum allowed amount " + MAX_AMOUNT);
            }

            if (requestedAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Requested amount may not be zero.");
            }

            if (requestedAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Requested amount cannot be less than zero.");
            }
        }
    }
}
