package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility

/**
 * Whether refunds are [linked] to their original transaction.
 */
interface RefundPolicy : Policy {
    /**
     * Like LoyaltyPolicy.supported, this is a ClientCompatibility rather than a Boolean.
     */
    val linked: ClientCompatibility
}
