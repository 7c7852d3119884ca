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
 * Listing all stores needs CONFIG_ADMIN.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
interface GetStores : ConfigAction<List<Store>> {

    /**
     * Null means no query is given. The description then shows "none".
     */
    val query: String? get() = null

    /**
     * Null is described as "any". True or false are shown as they are.
     */
    val linked: Boolean? get() = null

    companion object Caller : Action.Caller {

        /**
         * Requests the GetStores action through [manager] with the optional [requestId]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG_ADMIN])
        fun call(
            manager: ConfigManager,
            query: String? = null,
            linked: Boolean? = null,
            requestId: Long? = null,
            @HandledThread callback: CallerCallback<List<Store>>
        ): Boolean {
            // Unlike GetStore, this action needs CONFIG_ADMIN, and the privilege is declared on
            // both the interface and call.
            val action = object : GetStores {
                override val query: String? = query
                override val linked: Boolean? = linked

                override fun onSuccess(request: Request, result: List<Store>) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                override fun toString() = ManagerAdapter.describe(this, "GetStores.call", null, "query: ${query ?: "none"}; linked: ${linked ?: "any"}")
            }
            // requestId goes to process in the place where the other actions pass requestCode.
            return manager.process(action, requestId)
        }
    }
}
