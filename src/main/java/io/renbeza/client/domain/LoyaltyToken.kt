package io.renbeza.client.domain

/**
 * The loyalty id of a presented card as handed to the POS, with its [token] and the acquirer AID
 * it was read with.
 */
interface LoyaltyToken : LoyaltyId {
    /**
     * Defaults to the loyalty id itself, unless the implementation supplies a different token.
     */
    val token: String get() = id
    /**
     * Null unless the implementation knows the acquirer AID.
     */
    val acquirerAid: AcquirerAid? get() = null
}
