package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ManagerAdapter

/**
 * Needs CONFIG_ADMIN; onStore offers the available stores and the chosen store is returned through
 * the chunkable callback.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
interface ConfigureRenbeza : ConfigAction<Store>, ProcessingAction<Store> {

    /**
     * Defaults to null; none of the calls below sets it.
     */
    val query: String? get() = null

    /**
     * Answer through handler with a store, a store reference, or an abort.
     */
    fun onStore(request: Request, availableStores: List<Store>, handler: ConfigureRenbezaOnStoreCallback)

    companion object Caller : Action.Caller {

        /**
         * Configures the Renbeza app through [manager] with the given [store], under the optional
         * request code [timeout], with or without [processingUpdates]; [callback] gets the
         * configured store or the failure. With [autoLogin] true the request is processed and
         * returned, with false it is returned for the caller to process, and with null it is
         * processed once made and null is returned. Null is also returned if no request could be
         * obtained.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG_ADMIN])
        fun call(
            manager: ConfigManager,
            store: Store,
            processingUpdates: Boolean = false,
            autoLogin: Boolean? = true,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Store>
        ): Request? = call(manager, ConfigureRenbezaOnStore { request, _, handler ->
            handler(request, store, null)
        }, processingUpdates, autoLogin, timeout, callback)

        /**
         * Like the call with a store, for the store the given [storeReference] resolves to.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG_ADMIN])
        fun call(
            manager: ConfigManager,
            storeReference: StoreReference<*>,
            processingUpdates: Boolean = false,
            autoLogin: Boolean? = true,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Store>
        ): Request? = call(manager, ConfigureRenbezaOnStore { request, _, handler ->
            handler(request, storeReference)
        }, processingUpdates, autoLogin, timeout, callback)

        /**
         * Like the call with a store, for the store that [onStore] chooses from the stores offered;
         * without [onStore] the request is aborted when stores are offered.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG_ADMIN])
        fun call(
            manager: ConfigManager,
            onStore: ConfigureRenbezaOnStore?,
            processingUpdates: Boolean = false,
            autoLogin: Boolean? = true,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Store>
        ): Request? {
            // All three calls end here; the first two wrap their store in an onStore that ignores
            // the offered list.
            val action = object : ConfigureRenbeza {

                // Replaces ProcessingAction's false default with the caller's choice.
                override val processingUpdates: Boolean = processingUpdates

                override fun onStore(request: Request, availableStores: List<Store>, handler: ConfigureRenbezaOnStoreCallback) {
                    if (onStore != null) {
                        onStore.onStore(request, availableStores, handler)
                    } else {
                        // Without onStore there is no way to choose, so any offer of stores aborts
                        // the request with code 111.
                        handler.abort(request, 111, "no store to configure")
                    }
                }

                override fun onSuccess(request: Request, result: Store) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // store and onStore are not part of the description.
                override fun toString() = ManagerAdapter.describe(this, "ConfigureRenbeza.call", timeout, null)
            }
            // autoLogin defaults to true; null has the request processed once made and returns
            // null.
            return manager.requestOrProcess(action, timeout, autoLogin)
        }
    }
}
