package io.renbeza.client.domain

/**
 * Exposes the aid value together with its name and scheme.
 */
interface Aid {
    /**
     * DomainUtil destructures an Aid as (aid, name, scheme), in that order.
     */
    val aid: String
    val name: String
    val scheme: String
}
