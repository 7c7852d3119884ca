package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process

/**
 * Returns a single store; needs only CONFIG, unlike GetStores.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetStore : ConfigAction<Store> {

    /**
     * Null by default. The description then shows "configured" instead of a reference.
     */
    val storeReference: StoreReference<*>? get() = null

    companion object Caller : Action.Caller {

        /**
         * Requests the GetStore action through [manager] with the optional [requestId]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            storeReference: StoreReference<*>? = null,
            requestId: Long? = null,
            @HandledThread callback: CallerCallback<Store>
        ): Boolean {
            val action = object : GetStore {
                override val storeReference: StoreReference<*>? = storeReference

                // The result is declared nullable here, so a null store reaches the callback as
                // (null, null), with no failure either.
                override fun onSuccess(request: Request, result: Store?) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // A null storeReference is described as "configured".
                override fun toString() = ManagerAdapter.describe(this, "GetStore.call", null, "store-reference: ${storeReference ?: "configured"}")
            }
            return manager.process(action, requestId)
        }
    }
}
