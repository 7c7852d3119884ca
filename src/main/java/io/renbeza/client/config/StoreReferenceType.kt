package io.renbeza.client.config

/**
 * What a [StoreReference] refers to a store by: the [STORE] itself, its [STORE_ID], its
 * [ACQUIRER_STORE_ID] or its [PARTNER_ID].
 */
enum class StoreReferenceType {
    STORE,
    STORE_ID,
    ACQUIRER_STORE_ID,
    /**
     * A reference by the id that Store exposes as partnerId.
     */
    PARTNER_ID,
}
