/*
 * Immutable request details for a reversal, pairing the terminal transaction id to reverse with
 * the amount, built only through the nested Builder. The Builder's setters just store values and
 * return the builder for chaining. All checks happen in build(): the id is checked first, then the
 * amount must be present, at most MAX_AMOUNT, and strictly positive. Only after both validators
 * pass does the private constructor copy the builder's references. An IllegalArgumentException
 * from either validator means no object is created.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

import java.math.BigDecimal;

/**
 * A class represents a request details for reversal during payment processing.
 *
 * @see Builder
 */
public class ReversalDetails {

    private final TransactionId terminalTransactionId;

    private final BigDecimal reversedAmount;

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public BigDecimal getReversedAmount() {
        return reversedAmount;
    }

    @Override
    public String toString() {
        return "ReversalDetails{" +
            "terminalTransactionId=" + terminalTransactionId +
            ", reversedAmount=" + reversedAmount +
            "}";
    }

    /**
     * Reachable only from build(), so every instance has a non-null id and an amount in the range
     * greater than 0 and at most 99999999.999999.
     */
    private ReversalDetails(final Builder builder) {
        this.terminalTransactionId = builder.terminalTransactionId;
        this.reversedAmount = builder.reversedAmount;
    }

    public static final class Builder {

        private TransactionId terminalTransactionId;
        private BigDecimal reversedAmount;

        /**
         * Upper bound with eight integer and six fractional digits. compareTo ignores scale, so
         * 99999999.9999990 equals the bound and passes, while 99999999.9999991 is greater and
         * fails.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        /**
         * Identifier of a terminal transaction that is needed to be reversed.
         *
         * @param terminalTransactionId an identifier of a terminal transaction.
         */
        public final Builder terminalTransactionId(final TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        /**
         * Value of reversed amount.
         * Constraints:
         * * value cannot be negative or zero
         * * value should not be greater than 99999999.999999
         *
         * @param reversedAmount value of reversed amount.
         */
        public final Builder reversedAmount(final BigDecimal reversedAmount) {
            this.reversedAmount = reversedAmount;
            return this;
        }

        public final ReversalDetails build() {
            // The id is validated before the amount, so with both invalid the id error is the one
            // reported.
            validateTransactionId();
            validateReversedAmount();
            return new ReversalDetails(this);
        }

        private void validateTransactionId() {

            if (null == terminalTransactionId) {
                throw new IllegalArgumentException("Terminal transaction id is required.");
            }
        }

        private void validateReversedAmount() {

            // The null check must come first because the compareTo calls below would throw a
            // NullPointerException on a null amount.
            if (null == reversedAmount) {
                throw new IllegalArgumentException("Reversed amount is required.");
            }

            if (reversedAmount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("Reversed amount " + this.reversedAmount + " is greater " + "than maximum allowed amount " + MAX_AMOUNT);
            }

            // compareTo is used instead of equals because BigDecimal.equals also compares scale:
            // "0.00" is not equal to ZERO, but compareTo returns 0, so it is rejected here. A
            // negative value such as -5 passes the max and zero checks and fails only below.
            if (reversedAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Reversed amount may not be zero.");
            }

            if (reversedAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Reversed amount cannot be less than zero.");
            }
        }
    }
}
