package com.solralio.vim.api.common.loyalty;

import com.solralio.vim.api.common.EntryModeType;

/**
 * A class represents details of loyalty account.
 * Contains information about loyalty account kept by loyalty system.
 *
 * @see Builder
 */

public class LoyaltyAccountId {


    /**
     * All four fields are optional and unvalidated; each may be null.
     */
    private final EntryModeType entryMode;
    private final IdentificationType identificationType;
    private final IdentificationSupportType identificationSupportType;
    private final String loyaltyId;

    public EntryModeType getEntryMode() {
        return entryMode;
    }

    public IdentificationType getIdentificationType() {
        return identificationType;
    }

    public IdentificationSupportType getIdentificationSupportType() {
        return identificationSupportType;
    }

    public String getLoyaltyId() {
        return loyaltyId;
    }

    /**
     * loyaltyId is printed unmasked, so any log of this object contains it.
     */
    @Override
    public String toString() {
        return "LoyaltyAccountId{" +
            "entryMode=" + entryMode +
            ", identificationType=" + identificationType +
            ", identificationSupportType=" + identificationSupportType +
            ", loyaltyId='" + loyaltyId + '\'' +
            '}';
    }

    private LoyaltyAccountId(final Builder builder) {
        this.entryMode = builder.entryMode;
        this.identificationType = builder.identificationType;
        this.identificationSupportType = builder.identificationSupportType;
        this.loyaltyId = builder.loyaltyId;
    }

    public static final class Builder {

        private EntryModeType entryMode;
        private IdentificationType identificationType;
        private IdentificationSupportType identificationSupportType;
        private String loyaltyId;

        /**
         * Entry mode of the loyalty identification.
         *
         * @param entryMode entry mode
         */
        public final Builder entryMode(final EntryModeType entryMode) {
            this.entryMode = entryMode;
            return this;
        }

        /**
         * Type that identify user in loyalty system.
         *
         * @param identificationType Type that identify user in loyalty system.
         */
        public final Builder identificationType(final IdentificationType identificationType) {
            this.identificationType = identificationType;
            return this;
        }

        /**
         * Defines a potential support of an IMS.
         *
         * @param identificationSupportType Type of potential support of an IMS
         */
        public final Builder identificationSupport(final IdentificationSupportType identificationSupportType) {
            this.identificationSupportType = identificationSupportType;
            return this;
        }

        /**
         * Value of an loyalty system identification number (ID).
         *
         * @param loyaltyId Value of an loyalty system identification number (ID).
         */
        public final Builder loyaltyId(final String loyaltyId) {
            this.loyaltyId = loyaltyId;
            return this;
        }

        /**
         * Builds without validation, so callers must supply any fields the receiver needs.
         */
        public final LoyaltyAccountId build() {
            return new LoyaltyAccountId(this);
        }
    }
}
