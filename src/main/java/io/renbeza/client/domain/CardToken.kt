package io.renbeza.client.domain

/**
 * The [token] under which the payment service [provider] stored the card of a transaction.
 */
data class CardToken(val token: String, val provider: String?)
