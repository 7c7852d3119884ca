package com.fenvevo.merchant.api;

import android.util.Log;

import java.util.HashMap;

/**
 * This is the payment Java object to be filled with the respective data, which
 * can be populated with a {@link Builder}. The Builder will make sure that all the
 * mandatory details are filled before proceeding, and will throw a {@link
 * IllegalArgumentException} if anything is missing.
 */
public final class SumUpPayment {

    private String mAffiliateKey;

    private String mForeignTransactionId;

    private Double mProductAmount;

    private Currency mCurrency;

    private String mProductTitle;

    private String mReceiptPhoneNumber;

    private String mReceiptEmailAddress;

    private HashMap<String, String> mAdditionalInfo;

    private Boolean mIsSkipSuccess;

    /**
     * The additional-info map is the builder's own instance, not a copy. Entries added to the
     * builder after build() also appear in this payment.
     */
    private SumUpPayment(Builder builder) {
        this.mAffiliateKey = builder.mAffiliateKey;
        this.mCurrency = builder.mCurrency;
        this.mProductAmount = builder.mProductAmount;
        this.mForeignTransactionId = builder.mForeignTransactionId;
        this.mProductTitle = builder.mProductTitle;
        this.mReceiptPhoneNumber = builder.mReceiptPhoneNumber;
        this.mReceiptEmailAddress = builder.mReceiptEmailAddress;
        this.mAdditionalInfo = builder.mAdditionalInfo;
        this.mIsSkipSuccess = builder.mSkipSuccessScreen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAffiliateKey() {
        return mAffiliateKey;
    }

    public String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public Double getProductAmount() {
        return mProductAmount;
    }

    public String getProductTitle() {
        return mProductTitle;
    }

    public String getReceiptPhoneNumber() {
        return mReceiptPhoneNumber;
    }

    public String getReceiptEmailAddress() {
        return mReceiptEmailAddress;
    }

    /**
     * Returns the live map, or null when no info was added.
     */
    public HashMap<String, String> getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public Boolean isSkipSuccess() {
        return mIsSkipSuccess;
    }

    /**
     * Builder class for {@link SumUpPayment} that throws {@link IllegalArgumentException}
     * if anything is missing.<br>
     * Mandatory fields to be populated before declaring {@link #build()}:<br>
     * - {@link #affiliateKey(String)} <br>
     * - {@link #productAmount(double)} <br>
     * - {@link #currency(Currency)} <br>
     */
    public static final class Builder {

        private String mAffiliateKey;

        private Double mProductAmount;

        private Currency mCurrency;

        private String mForeignTransactionId;

        private String mProductTitle;

        private String mReceiptPhoneNumber;

        private String mReceiptEmailAddress;

        private HashMap<String, String> mAdditionalInfo;

        private Boolean mSkipSuccessScreen;

        private Builder() {
        }

        /**
         * Checks run in this order, so when several fields are missing the message names the
         * affiliate key first, then currency, then amount.
         */
        public SumUpPayment build() {
            if (mAffiliateKey == null) {
                throw new IllegalArgumentException("Affiliate key is mandatory");
            }

            if (mCurrency == null) {
                throw new IllegalArgumentException("Currency is mandatory");
            }

            // Only a missing or exactly zero amount is rejected.
            if (mProductAmount == null || mProductAmount.doubleValue() == 0) {
                throw new IllegalArgumentException("Invalid amount");
            }

            return new SumUpPayment(this);
        }

        /**
         * Mandatory field!
         *
         * @param affiliateKey the affiliate key provided during signup your the SumUp dashboard.
         */
        public Builder affiliateKey(String affiliateKey) {
            this.mAffiliateKey = affiliateKey;
            return this;
        }

        /**
         * @param foreignTransactionId an unique identifier for this payment request, up to 128
         *                             characters; longer values are ignored.
         */
        public Builder foreignTransactionId(String foreignTransactionId) {
            // A value over 128 characters is logged and dropped, leaving any earlier id in place.
            // Exactly 128 is accepted.
            if (foreignTransactionId.length() > 128) {
                Log.e("SumUpPayment", "Foreign transaction id can not exceed 128 chars");
                return this;
            }
            this.mForeignTransactionId = foreignTransactionId;
            return this;
        }

        /**
         * Mandatory field!
         *
         * @param amount the amount in {@link Currency}.
         */
        public Builder productAmount(double amount) {
            this.mProductAmount = amount;
            return this;
        }

        /**
         * Mandatory field!
         *
         * @param currency the currency from the limited list.
         */
        public Builder currency(Currency currency) {
            this.mCurrency = currency;
            return this;
        }

        /**
         * Adds a custom key/value pair that is passed to the SumUp app with the payment.
         *
         * @param key   the custom key
         * @param value the value for the above key
         */
        public Builder addAdditionalInfo(String key, String value) {
            // The map is created on first use. Adding an existing key replaces its value.
            if (this.mAdditionalInfo == null) {
                this.mAdditionalInfo = new HashMap<String, String>();
            }
            this.mAdditionalInfo.put(key, value);
            return this;
        }

        /**
         * Sets skip-screen-success to true, asking the SumUp app to skip its success screen.
         */
        public Builder skipSuccessScreen() {
            // There is no setter for false. Left unset, this stays null and the extra is not sent.
            this.mSkipSuccessScreen = Boolean.TRUE;
            return this;
        }
    }

    /**
     * This enum contains the currency types that can be used for a payment.
     */
    public enum Currency {
        BGN("BGN"),
        BRL("BRL"),
        CHF("CHF"),
        CZK("CZK"),
        DKK("DKK"),
        EUR("EUR"),
        GBP("GBP"),
        HUF("HUF"),
        NOK("NOK"),
        PLN("PLN"),
        RON("RON"),
        SEK("SEK"),
        USD("USD");

        private final String isoCode;

        /**
         * Each ISO code matches its constant's name and is what goes into the currency extra.
         */
        Currency(String text) {
            this.isoCode = text;
        }

        public String getIsoCode() {
            return this.isoCode;
        }

    }
}
