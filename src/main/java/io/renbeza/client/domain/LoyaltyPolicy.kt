package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility

/**
 * Whether loyalty transactions are [supported].
 */
interface LoyaltyPolicy : Policy {
    /**
     * A ClientCompatibility rather than a Boolean, like RefundPolicy.linked.
     */
    val supported: ClientCompatibility
}
