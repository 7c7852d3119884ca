package com.solralio.vim.api.common.loyalty;

/**
 * A class represents a list of allowed types of loyalty handling.
 *
 */

public enum LoyaltyHandlingType {
    /**
     * The order of the constants fixes ordinal(): Forbidden is 0 and Allowed is 1.
     */
    Forbidden, Allowed
}
