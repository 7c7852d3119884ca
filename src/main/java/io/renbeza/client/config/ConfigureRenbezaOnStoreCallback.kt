package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Store

/**
 * Answers [ConfigureRenbeza.onStore] with the chosen store, or a reference to it, and an optional
 * partner terminal id.
 */
interface ConfigureRenbezaOnStoreCallback : Action.ChunkableCallback<Store> {

    /**
     * Answers with the chosen Store itself rather than a reference to it.
     */
    operator fun invoke(request: Request, store: Store, partnerTerminalId: String?)

    operator fun invoke(request: Request, storeReference: StoreReference<*>, partnerTerminalId: String?)

    /**
     * Answers with a store reference and no partner terminal id, the same as passing null to the
     * three-argument form.
     */
    operator fun invoke(request: Request, storeReference: StoreReference<*>) = invoke(request, storeReference, null)
}

/**
 * Chooses the store to configure from the stores offered.
 */
fun interface ConfigureRenbezaOnStore {
    fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback)
}
