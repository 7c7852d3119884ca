package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ManagerAdapter
import java.util.Locale

/**
 * Needs CONFIG_ADMIN_REMOTE and must stay in the background; the result is a Store.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
interface ConfigureAtRenbeza : ConfigAction<Store>, MustRemainInBackground<Store> {

    /**
     * Being the companion lets callers write ConfigureAtRenbeza.call.
     */
    companion object Caller : Action.Caller {

        /**
         * Requests the configuration at the Renbeza app through [manager], in the given [locale],
         * under the optional request code [timeout]; [callback] gets the configured store or the
         * failure. Returns the processed request, null if none could be obtained.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
        fun call(
            manager: ConfigManager,
            locale: Locale? = null,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Store>
        ): Request? {
            // Success and failure both go to callback, the other argument null.
            val action = object : ConfigureAtRenbeza {

                override fun onSuccess(request: Request, result: Store) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // The description carries the request code and the locale when given.
                override fun toString() = ManagerAdapter.describe(this, "ConfigureAtRenbeza.call", timeout, locale?.let { "locale: $it" })
            }
            // true has the request processed and returned, as autoLogin true does in
            // ConfigureRenbeza; a null locale leaves appLocale as it is.
            return manager.requestOrProcess(action, timeout, true) { options ->
                if (locale != null) options.appLocale = locale
            }
        }
    }
}
