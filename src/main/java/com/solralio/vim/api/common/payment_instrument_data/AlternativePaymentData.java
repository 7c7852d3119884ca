package com.solralio.vim.api.common.payment_instrument_data;

import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.TransactionId;

/**
 * Data about the alternative payment used in a transaction.
 */
public class AlternativePaymentData {
    public String getAlternativePaymentBrand() {
        return alternativePaymentBrand;
    }

    /**
     * Kept as a plain string rather than an enum, so any brand name passes through unchanged,
     * including null or empty.
     */
    private final String alternativePaymentBrand;

    public EntryModeType getEntryMode() {
        return entryMode;
    }

    private final EntryModeType entryMode;

    public TransactionId getProviderTransactionId() {
        return providerTransactionId;
    }

    private final TransactionId providerTransactionId;

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        return "AlternativePaymentData{"
                + "alternativePaymentBrand='"
                + alternativePaymentBrand + '\''
                + ", entryMode=" + entryMode
                + ", providerTransactionId=" + providerTransactionId + '}';
    }

    /**
     * All three fields are copied as they stand, so any of them may be null; build() checks
     * nothing and a default Builder yields an object with every getter returning null.
     */
    private AlternativePaymentData(AlternativePaymentData.Builder builder) {
        this.alternativePaymentBrand = builder.alternativePaymentBrand;
        this.entryMode = builder.entryMode;
        this.providerTransactionId = builder.providerTransactionId;
    }

    /**
     * Builder data type.
     */
    public static final class Builder {

        private String alternativePaymentBrand;
        private EntryModeType entryMode;
        private TransactionId providerTransactionId;

        /**
         * Creates an AlternativePaymentData builder object.
         */
        public Builder() {
        }

        /**
         * Set Alternative Payment Brand.
         *
         * @param alternativePaymentBrand Payment brand.
         * @return This builder instance.
         */
        public final Builder alternativePaymentBrand(String alternativePaymentBrand) {
            this.alternativePaymentBrand = alternativePaymentBrand;
            return this;
        }

        /**
         * Set Entry Mode.
         *
         * @param entryMode Entry Mode.
         * @return This builder instance.
         */
        public final Builder entryMode(EntryModeType entryMode) {
            this.entryMode = entryMode;
            return this;
        }

        /**
         * Set Provider Transaction ID.
         *
         * @param providerTransactionId Provider Transaction ID.
         * @return This builder instance.
         */
        public final Builder providerTransactionId(TransactionId providerTransactionId) {
            this.providerTransactionId = providerTransactionId;
            return this;
        }

        /**
         * Returns a AlternativePaymentData instance.
         *
         * @return AlternativePaymentData object.
         */
        public final AlternativePaymentData build() {
            // Each call creates a new instance from the builder's current fields, so one builder
            // can produce several objects and later setter calls do not change objects already
            // built.
            return new AlternativePaymentData(this);
        }
    }
}
