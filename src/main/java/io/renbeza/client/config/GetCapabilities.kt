package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process

/**
 * Needs only CONFIG privilege.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetCapabilities : ConfigAction<Capabilities> {

    companion object Caller : Action.Caller {

        /**
         * Requests the GetCapabilities action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Capabilities>
        ): Boolean {
            // A new anonymous action is built on each call, so the callback is bound to this
            // request alone. Success passes (result, null) and failure passes (null, failure).
            val action = object : GetCapabilities {

                override fun onSuccess(request: Request, result: Capabilities) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // describe gets no timeout and no detail, since this action carries no parameters.
                override fun toString() = ManagerAdapter.describe(this, "GetCapabilities.call", null, null)
            }
            // The Boolean from process is returned unchanged.
            return manager.process(action, requestCode)
        }
    }
}
