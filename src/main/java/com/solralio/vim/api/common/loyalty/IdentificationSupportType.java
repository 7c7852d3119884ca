package com.solralio.vim.api.common.loyalty;

/**
 * A class represents a list of allowed types of loyalty identification support.
 *
 */

public enum IdentificationSupportType {
    /**
     * Constant names are used as they stand in toString output.
     */
    NoCard, LoyaltyCard, HybridCard, LinkedCard
}
