package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Loyalty handling
 * <ul>
 * <li>Loyalty transaction forbidden, EFT sale/refund is done without a loyalty card.</li>
 * <li>Loyalty sale/refund, EFT sale/refund is done with a loyalty card.</li>
 * <li>Loyalty option, EFT sale/refund could also be done with or without a loyalty card.</li>
 * </ul>
 */
public enum LoyaltyHandling {
    /**
     * Loyalty transaction forbidden, EFT sale/refund is done without a loyalty
     * card.
     */
    Forbidden,
    /**
     * Loyalty sale/refund, EFT sale/refund is done with a loyalty card.
     */
    Processed,
    /**
     * Loyalty option, EFT sale/refund could also be done with or without a
     * loyalty card
     */
    Allowed;
}
