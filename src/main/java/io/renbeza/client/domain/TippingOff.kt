package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * Tipping turned off for a transaction.
 */
object TippingOff : Tipping(Tier.LOCAL, null, null)
