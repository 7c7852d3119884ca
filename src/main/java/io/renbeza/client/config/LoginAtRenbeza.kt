package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ManagerAdapter
import java.util.Locale

/**
 * Shaped like LaunchRenbeza, but it is also MustRemainInBackground.
 */
@Require(privileges = [Privileges.CONFIG])
interface LoginAtRenbeza : ConfigAction<Boolean>, MustRemainInBackground<Boolean> {

    /**
     * False unless the caller asks to force the login.
     */
    val force: Boolean get() = false

    companion object Caller : Action.Caller {

        /**
         * Requests the login at the Renbeza app through [manager], [force]d or not, in the given
         * [locale], under the optional request code [timeout]; [callback] gets whether a login took
         * place or the failure. Returns the processed request, null if none could be obtained.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            force: Boolean = false,
            locale: Locale? = null,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Boolean>
        ): Request? {
            val action = object : LoginAtRenbeza {

                // This captures the call's force argument, which takes precedence over the member
                // of the same name.
                override val force: Boolean = force

                override fun onSuccess(request: Request, result: Boolean) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                override fun toString() = ManagerAdapter.describe(this, "LoginAtRenbeza.call", timeout, "force: $force")
            }
            // The request is always processed (true). As in LaunchRenbeza, the locale is applied
            // only when it is non-null.
            return manager.requestOrProcess(action, timeout, true) { options ->
                if (locale != null) options.appLocale = locale
            }
        }
    }
}
