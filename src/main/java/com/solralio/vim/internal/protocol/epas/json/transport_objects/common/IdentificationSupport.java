package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Defining services relevant to checks.
 * <ul>
 * <li>Request for customer ID via external card reader.</li>
 * <li>Request for customer ID via reading data from the
 * terminal's own card reader.</li>
 * <li>Request for customer ID via reading data from
 * the terminal~s own card reader and displaying a photo of the
 * customer associated with the ID.</li>
 * <li>Linked loyalty card/payment card.</li>
 * </ul>
 */
public enum IdentificationSupport {
    /**
     * Request for customer ID via external card reader.
     */
    NoCard,
    /**
     * Request for customer ID via reading data from the terminal's own card
     * reader.
     */
    LoyaltyCard,
    /**
     * Request for customer ID via reading data from the
     * terminal~s own card reader and displaying a photo of the
     * customer associated with the ID.
     */
    HybridCard,
    /**
     * Linked loyalty card/payment card.
     */
    LinkedCard;
}
