package com.solralio.vim.api.common.balance_inquiry;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;

import java.math.BigDecimal;

/**
 * A class represents possible details about account that was read and will be used a source of funds for the
 * transaction.
 *
 * @see Builder
 */

public class PaymentAccountStatus {

    private final PaymentInstrumentData paymentInstrumentData;
    private final BigDecimal currentBalance;
    private final CurrencyType currency;

    public PaymentInstrumentData getPaymentInstrumentData() {
        return paymentInstrumentData;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public CurrencyType getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // The output starts with a stray leading comma before paymentInstrumentData.
        return "PaymentAccountStatus{" +
            ", paymentInstrumentData=" + paymentInstrumentData +
            ", currentBalance=" + currentBalance +
            ", currency=" + currency +
            "}";
    }

    /**
     * No field is validated, so any of them may be null, and currentBalance may be zero or
     * negative.
     */
    private PaymentAccountStatus(final Builder builder) {
        this.paymentInstrumentData = builder.paymentInstrumentData;
        this.currentBalance = builder.currentBalance;
        this.currency = builder.currency;
    }

    public static final class Builder {

        private PaymentInstrumentData paymentInstrumentData;
        private BigDecimal currentBalance;
        private CurrencyType currency;

        /**
         * Current account balance, i.e. amount of money the payer has on the account.
         *
         * @param currentBalance Current account balance.
         */
        public final Builder currentBalance(final BigDecimal currentBalance) {
            // Stored as given; the sign and scale are not checked or normalised.
            this.currentBalance = currentBalance;
            return this;
        }

        /**
         * Currency of the current balance.
         *
         * @param currency Current balance currency.
         */
        public final Builder currency(final CurrencyType currency) {
            this.currency = currency;
            return this;
        }


        /**
         * Payment instrument data that can be used to build a reference to the payer.
         *
         * @param paymentInstrumentData a payment instrument data
         */
        public final Builder paymentInstrumentData(final PaymentInstrumentData paymentInstrumentData) {
            this.paymentInstrumentData = paymentInstrumentData;
            return this;
        }

        /**
         * Always succeeds, even when nothing was set.
         */
        public final PaymentAccountStatus build() {
            return new PaymentAccountStatus(this);
        }
    }
}
