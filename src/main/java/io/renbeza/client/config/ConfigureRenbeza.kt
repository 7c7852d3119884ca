package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Needs CONFIG_ADMIN; onStore offers the available stores and the chosen store is returned through
 * the chunkable callback.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
interface ConfigureRenbeza : ConfigAction<Store>, ProcessingAction<Store> {

    val query: String? get() = null

    fun onStore(request: Request, availableStores: List<Store>, handler: ConfigureRenbezaOnStoreCallback)

    companion object Caller : Action.Caller
}
