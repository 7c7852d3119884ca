package com.solralio.vim.api.common.loyalty;

/**
 * A class represents a loyalty account.
 *
 * Contains various loyalty identification data:
 * - LoyaltyBrand - Identifier of the LoyaltyAccount brand.
 * - LoyaltyAccountId - Unique ID of the LoyaltyAccount in this system.
 *
 * @see Builder
 */

public class LoyaltyAccount {

    /**
     * Neither field is validated, so both may be null.
     */
    private final LoyaltyAccountId loyaltyAccountId;
    private final String loyaltyBrand;

    public LoyaltyAccountId getLoyaltyAccountId() {
        return loyaltyAccountId;
    }

    public String getLoyaltyBrand() {
        return loyaltyBrand;
    }

    /**
     * The LoyaltyAccountId reference is shared with the builder and is not copied.
     */
    private LoyaltyAccount(final Builder builder) {
        this.loyaltyAccountId = builder.loyaltyAccountId;
        this.loyaltyBrand = builder.loyaltyBrand;
    }

    /**
     * The account id prints through its own toString, which includes loyaltyId in full.
     */
    @Override
    public String toString() {
        return "LoyaltyAccount{" +
            "loyaltyAccountId=" + loyaltyAccountId +
            ", loyaltyBrand='" + loyaltyBrand + '\'' +
            '}';
    }

    public static final class Builder {

        private LoyaltyAccountId loyaltyAccountId;
        private String loyaltyBrand;

        /**
         * Unique ID of the LoyaltyAccount in this system.
         *
         * @param loyaltyAccountId Unique ID of the LoyaltyAccount in this system.
         */
        public final Builder loyaltyAccountId(final LoyaltyAccountId loyaltyAccountId) {
            this.loyaltyAccountId = loyaltyAccountId;
            return this;
        }

        /**
         * Identifier of the LoyaltyAccount brand.
         *
         * @param loyaltyBrand identifier of the LoyaltyAccount brand.
         */
        public final Builder loyaltyBrand(final String loyaltyBrand) {
            this.loyaltyBrand = loyaltyBrand;
            return this;
        }

        /**
         * No checks; an empty builder gives an account with both fields null.
         */
        public final LoyaltyAccount build() {
            return new LoyaltyAccount(this);
        }
    }
}
