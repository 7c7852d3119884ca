package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Returns a single store; needs only CONFIG, unlike GetStores.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetStore : ConfigAction<Store> {

    val storeReference: StoreReference<*>? get() = null

    companion object Caller : Action.Caller
}
