package io.renbeza.client.domain

/**
 * The data of a card read in the Renbeza app: its [aid] and the [acquirerAid] it is processed with.
 */
interface CardData {
    val aid: Aid
    /**
     * The acquirer configuration the card is processed with, alongside the plain aid read from the
     * card.
     */
    val acquirerAid: AcquirerAid
}
