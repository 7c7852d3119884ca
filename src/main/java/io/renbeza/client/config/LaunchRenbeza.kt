package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ManagerAdapter
import java.util.Locale

/**
 * Needs CONFIG only. The Boolean result tells whether the Renbeza app was launched.
 */
@Require(privileges = [Privileges.CONFIG])
interface LaunchRenbeza : ConfigAction<Boolean> {

    /**
     * Optional hint. When it is null, no action is set and the description leaves it out.
     */
    val action: String? get() = null

    companion object Caller : Action.Caller {

        /**
         * Launches the Renbeza app through [manager], in the given [locale] and with the optional
         * [action] hint, under the optional request code [timeout]; [callback] gets whether it was
         * launched or the failure. Returns the processed request, null if none could be obtained.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            locale: Locale? = null,
            action: String? = null,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Boolean>
        ): Request? {
            val launch = object : LaunchRenbeza {

                override val action: String? = action

                override fun onSuccess(request: Request, result: Boolean) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // timeout goes to describe as its timeout argument. The action appears in quotes
                // only when present.
                override fun toString() = ManagerAdapter.describe(this, "LaunchRenbeza.call", timeout, action?.let { "action: '$it'" })
            }
            // Passing true makes requestOrProcess process the request as well as return it. The
            // app locale is set only when one is given, so otherwise the default is kept.
            return manager.requestOrProcess(launch, timeout, true) { options ->
                if (locale != null) options.appLocale = locale
            }
        }
    }
}
