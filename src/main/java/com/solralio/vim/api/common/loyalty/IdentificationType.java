package com.solralio.vim.api.common.loyalty;

/**
 * A class represents a list of allowed types of loyalty identification.
 *
 */

public enum IdentificationType {
    /**
     * Constant names appear verbatim in LoyaltyAccountId.toString.
     */
    PAN, ISOTrack2, AccountNumber, PhoneNumber
}
