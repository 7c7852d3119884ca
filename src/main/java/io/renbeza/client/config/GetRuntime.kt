package io.renbeza.client.config

import io.renbeza.client.Action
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
 * Result is a list of strings; needs CONFIG.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetRuntime : ConfigAction<List<String>> {

    companion object Caller : Action.Caller {

        /**
         * Requests the GetRuntime action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<List<String>>
        ): Boolean {
            // Success hands the runtime strings to the callback with a null failure. Failure hands
            // null with the failure.
            val action = object : GetRuntime {

                override fun onSuccess(request: Request, result: List<String>) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // No timeout and no detail are given to describe, since the action has no
                // parameters.
                override fun toString() = ManagerAdapter.describe(this, "GetRuntime.call", null, null)
            }
            return manager.process(action, requestCode)
        }
    }
}
