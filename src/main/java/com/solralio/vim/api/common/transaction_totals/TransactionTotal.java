/*
 * Holds the totals for one payment instrument type: the instrument type, a host reconciliation id,
 * a card brand, a currency and a list of per-type payment totals, each pairing an amount with a
 * transaction count. Instances are made only through the nested Builder, whose setters record
 * values and whose build hands itself to the private constructor, which copies them into final
 * fields. No field is checked. Only the payment totals list gets a fallback, so every other field
 * may be null after build.
 */
package com.solralio.vim.api.common.transaction_totals;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType;

import java.util.Collections;
import java.util.List;

/**
 * Transaction totals data associated with a payment instrument type.
 */
public class TransactionTotal {
    private final PaymentInstrumentType paymentInstrumentType;
    private final String hostReconciliationId;
    private final String cardBrand;
    private final CurrencyType paymentCurrency;
    /**
     * Never null after construction, because a missing list becomes an empty one. When a list was
     * supplied, this is that same list object, not a copy.
     */
    private final List<PaymentTotal> paymentTotals;

    public PaymentInstrumentType getPaymentInstrumentType() {
        return paymentInstrumentType;
    }

    public String getHostReconciliationId() {
        return hostReconciliationId;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public CurrencyType getPaymentCurrency() {
        return paymentCurrency;
    }

    /**
     * Returns a collection of payment totals (value + transaction count) for each transaction type.
     *
     * @return collection of payment totals
     */
    public List<PaymentTotal> getPaymentTotals() {
        // When the builder never got a list, this returns the unmodifiable list from
        // Collections.emptyList, so adding to the result fails in that case.
        return paymentTotals;
    }

    @Override
    public String toString() {
        return "TransactionTotal{" +
                "paymentInstrumentType=" + paymentInstrumentType +
                ", hostReconciliationId='" + hostReconciliationId + '\'' +
                ", cardBrand='" + cardBrand + '\'' +
                ", paymentCurrency=" + paymentCurrency +
                ", paymentTotals=" + paymentTotals +
                '}';
    }

    private TransactionTotal(Builder builder) {
        paymentInstrumentType = builder.paymentInstrumentType;
        hostReconciliationId = builder.hostReconciliationId;
        cardBrand = builder.cardBrand;
        paymentCurrency = builder.paymentCurrency;
        // Replacing null with an empty list lets callers iterate without a null check. For
        // example, a builder with only cardBrand set yields a total whose list has size 0.
        paymentTotals = builder.paymentTotals != null ? builder.paymentTotals : Collections.emptyList();
    }

    /**
     * Fluent builder for {@link TransactionTotal}.
     */
    public static final class Builder {
        private PaymentInstrumentType paymentInstrumentType;
        private String hostReconciliationId;
        private String cardBrand;
        private CurrencyType paymentCurrency;
        private List<PaymentTotal> paymentTotals;

        public Builder() {
        }


        public final Builder paymentInstrumentType(final PaymentInstrumentType paymentInstrumentType) {
            this.paymentInstrumentType = paymentInstrumentType;
            return this;
        }


        public final Builder hostReconciliationId(final String hostReconciliationId) {
            this.hostReconciliationId = hostReconciliationId;
            return this;
        }

        public final Builder cardBrand(final String cardBrand) {
            this.cardBrand = cardBrand;
            return this;
        }

        public final Builder paymentCurrency(final CurrencyType paymentCurrency) {
            this.paymentCurrency = paymentCurrency;
            return this;
        }

        public final Builder paymentTotals(final List<PaymentTotal> paymentTotals) {
            this.paymentTotals = paymentTotals;
            return this;
        }

        /**
         * Builds the instance of {@link TransactionTotal}.
         *
         * @return instance of {@link TransactionTotal}
         */
        public final TransactionTotal build() {
            // Each call makes a new instance from the builder's current values. Instances built
            // from the same builder share any list that was passed in.
            return new TransactionTotal(this);
        }
    }
}
