package io.renbeza.client.domain

/**
 * A loyalty identifier: the [id] of a card in a loyalty [scheme], with the card's [partialPan] and
 * [aid].
 */
interface LoyaltyId {
    val id: String
    val scheme: Scheme
    /**
     * Non-null here, unlike Transaction's partialPan.
     */
    val partialPan: String
    val aid: Aid
}
