package com.solralio.vim.api.common.payment_instrument_data;

import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData;

/**
 * The class containing data about the card used in a transaction.
 */

public class CardData {
    public String getPaymentBrand() {
        return paymentBrand;
    }

    private final String paymentBrand;

    public EntryModeType getEntryMode() {
        return entryMode;
    }

    private final EntryModeType entryMode;

    public Integer getCardCountryCode() {
        return cardCountryCode;
    }

    /**
     * Boxed Integer rather than int, so an absent country code stays null instead of defaulting to
     * zero.
     */
    private final Integer cardCountryCode;
    private final SensitiveCardData sensitiveCardData;

    public String getMaskedPan() {
        return maskedPan;
    }

    private final String maskedPan;

    public SensitiveCardData getSensitiveCardData() {
        return sensitiveCardData;
    }

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        // sensitiveCardData is concatenated into the description, so whatever its own toString
        // returns ends up in this text as well; check that before logging it.
        return "CardData{"
                + "paymentBrand='" + paymentBrand + '\''
                + ", maskedPan='" + maskedPan + '\''
                + ", entryMode=" + entryMode
                + ", cardCountryCode=" + cardCountryCode
                + ", sensitiveCardData=" + sensitiveCardData
                + '}';
    }

    /**
     * No field is required: build() performs no checks, so paymentBrand, maskedPan, entryMode,
     * cardCountryCode and sensitiveCardData may each be null.
     */
    private CardData(Builder builder) {
        this.paymentBrand = builder.paymentBrand;
        this.maskedPan = builder.maskedPan;
        this.entryMode = builder.entryMode;
        this.cardCountryCode = builder.cardCountryCode;
        this.sensitiveCardData = builder.sensitiveCardData;
    }

    /**
     * Builder data type.
     */
    public static final class Builder {

        private String paymentBrand;

        private String maskedPan;

        private EntryModeType entryMode;

        private Integer cardCountryCode;

        private SensitiveCardData sensitiveCardData;

        /**
         * Creates a CardData builder object.
         */
        public Builder() {
        }

        /**
         * Set Payment Brand.
         *
         * @param paymentBrand Payment Brand.
         * @return This builder instance.
         */
        public final Builder paymentBrand(String paymentBrand) {
            this.paymentBrand = paymentBrand;
            return this;
        }

        /**
         * Set Masked Primary Account Number.
         *
         * @param maskedPan Masked Primary Account Number.
         * @return This builder instance.
         */
        public final Builder maskedPan(String maskedPan) {
            this.maskedPan = maskedPan;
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
         * Set Card Country Code.
         *
         * @param cardCountryCode Card Country Code.
         * @return This builder instance.
         */
        public final Builder cardCountryCode(Integer cardCountryCode) {
            this.cardCountryCode = cardCountryCode;
            return this;
        }

        /**
         * Set Sensitive Card Data.
         *
         * @param sensitiveCardData Sensitive Card Data.
         * @return This builder instance.
         */
        public final Builder sensitiveCardData(SensitiveCardData sensitiveCardData) {
            this.sensitiveCardData = sensitiveCardData;
            return this;
        }

        /**
         * Returns a CardData instance.
         *
         * @return CardData object.
         */
        public final CardData build() {
            // Nothing checks that maskedPan is really masked or that the brand matches the entry
            // mode; values are stored exactly as given.
            return new CardData(this);
        }
    }
}
