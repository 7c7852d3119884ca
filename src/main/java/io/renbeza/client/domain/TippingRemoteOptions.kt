/*
 * Tipping options for the remote tier: passes the tier, an optional employee reference and null to
 * Tipping, and treats two instances as equal when their employee references match.
 */
package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * Tipping options for the [Tier.REMOTE] tier.
 */
class TippingRemoteOptions(employeeReference: String? = null) :
    Tipping(Tier.REMOTE, employeeReference, null) {

    override fun equals(other: Any?): Boolean = when {
        other !is TippingRemoteOptions -> false
        else -> when {
            this === other -> true
            else -> employeeReference == other.employeeReference
        }
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

}
