package com.solralio.vim.api.common.transaction_totals;

import java.math.BigDecimal;

/**
 * Transaction total amount and corresponding transaction count information.
 */
public class PaymentTotal {
    /**
     * Immutable once built; instances are only created through Builder, so every field is fixed at
     * build time.
     */
    private final TransactionTotalType transactionTotalType;
    /**
     * Defaults to 0 when the builder never sets it; no range check rejects negative counts.
     */
    private final int transactionCount;
    /**
     * Not validated anywhere: build() accepts a null amount, so callers must handle null here.
     */
    private final BigDecimal transactionAmount;

    public TransactionTotalType getTransactionTotalType() {
        return transactionTotalType;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    @Override
    public String toString() {
        return "PaymentTotal{" +
                "transactionTotalType=" + transactionTotalType +
                ", transactionCount=" + transactionCount +
                ", transactionAmount=" + transactionAmount +
                '}';
    }

    /**
     * Copies builder state without any checks, so a null type or amount passes through unchanged.
     */
    private PaymentTotal(Builder builder) {
        transactionTotalType = builder.transactionTotalType;
        transactionCount = builder.transactionCount;
        transactionAmount = builder.transactionAmount;
    }

    /**
     * Fluent builder for {@link PaymentTotal}.
     */
    public static final class Builder {
        /**
         * All fields start unset (null or 0); nothing is required before build().
         */
        private TransactionTotalType transactionTotalType;
        private int transactionCount;
        private BigDecimal transactionAmount;

        public Builder() {
        }

        /**
         * Type of the transaction total.
         *
         * @param transactionTotalType type of the transaction total
         * @return builder with updated field
         */
        public final Builder transactionTotalType(final TransactionTotalType transactionTotalType) {
            this.transactionTotalType = transactionTotalType;
            return this;
        }

        /**
         * Transaction count.
         *
         * @param transactionCount transaction count
         * @return builder with updated field
         */
        public final Builder transactionCount(final int transactionCount) {
            this.transactionCount = transactionCount;
            return this;
        }

        /**
         * Total amount of the transactions.
         *
         * @param transactionAmount transaction amount
         * @return builder with updated field
         */
        public final Builder transactionAmount(final BigDecimal transactionAmount) {
            this.transactionAmount = transactionAmount;
            return this;
        }

        /**
         * Builds the instance of {@link PaymentTotal}.
         *
         * @return instance of {@link PaymentTotal}
         */
        public final PaymentTotal build() {
            // Each call yields a new instance, so one builder can be reused to produce several
            // totals.
            return new PaymentTotal(this);
        }
    }
}
