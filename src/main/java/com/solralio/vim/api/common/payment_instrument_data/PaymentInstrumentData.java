package com.solralio.vim.api.common.payment_instrument_data;

/**
 * Data to describe the Payment instrument.
 */
public class PaymentInstrumentData {
    /**
     * Get Payment Instrument type.
     * @return One of the supported Payment Instruments
     */
    public PaymentInstrumentType getPaymentInstrumentType() {
        return paymentInstrumentType;
    }

    /**
     * Get Card Data.
     * @return Card Data object.
     */
    public CardData getCardData() {
        return cardData;
    }

    /**
     * Get Alternative Payment Data.
     * @return Alternative Payment Data object.
     */
    public AlternativePaymentData getAlternativePaymentData() {
        return alternativePaymentData;
    }

    private final PaymentInstrumentType paymentInstrumentType;
    private final CardData cardData;
    private final AlternativePaymentData alternativePaymentData;

    /**
     * Returns a description of the object.
     *
     * @return A string containing information about the object.
     */
    @Override
    public String toString() {
        // Nested objects are printed through their own toString, so this text also contains
        // everything CardData prints, including its sensitive card data field.
        return "PaymentInstrumentData{"
                + "paymentInstrumentType="
                + paymentInstrumentType
                + ", cardData=" + cardData
                + ", alternativePaymentData=" + alternativePaymentData
                + '}';
    }

    /**
     * Nothing ties the type to the data objects: a Card type with null cardData, or both cardData
     * and alternativePaymentData set, is accepted as it stands.
     */
    private PaymentInstrumentData(Builder builder) {
        this.paymentInstrumentType = builder.paymentInstrumentType;
        this.cardData = builder.cardData;
        this.alternativePaymentData = builder.alternativePaymentData;
    }

    /**
     * Builder data type.
     */
    public static final class Builder {

        private PaymentInstrumentType paymentInstrumentType;
        private CardData cardData;
        private AlternativePaymentData alternativePaymentData;

        /**
         * Creates an PaymentInstrumentData builder object.
         */
        public Builder() {
        }

        /**
         * Set instrument type.
         * @param paymentInstrumentType Payment instrument type.
         * @return Builder object
         */
        public final Builder paymentInstrumentType(PaymentInstrumentType paymentInstrumentType) {
            this.paymentInstrumentType = paymentInstrumentType;
            return this;
        }

        /**
         * Set Card Data object.
         * @param cardData CardData
         * @return Builder object
         */
        public final Builder cardData(CardData cardData) {
            this.cardData = cardData;
            return this;
        }

        /**
         * Set Alternative Payment data.
         * @param alternativePaymentData Alternative Payment data
         * @return Builder object
         */
        public final Builder alternativePaymentData(
                AlternativePaymentData alternativePaymentData) {
            this.alternativePaymentData = alternativePaymentData;
            return this;
        }

        /**
         * Returns a PaymentInstrumentData instance.
         *
         * @return PaymentInstrumentData object.
         */
        public final PaymentInstrumentData build() {
            // No validation happens here, so every field may be null, including
            // paymentInstrumentType itself.
            return new PaymentInstrumentData(this);
        }
    }
}
