package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process
import io.renbeza.client.RenbezaKeyTypes

/**
 * getType selects which kind of key is fetched.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetRenbezaKey : ConfigAction<RenbezaKey> {

    /**
     * Selects which key is fetched. call defaults it to RenbezaKeyTypes.PASSWORD.
     */
    val type: RenbezaKeyType

    companion object Caller : Action.Caller {

        /**
         * Requests the GetRenbezaKey action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<RenbezaKey>
        ): Boolean {
            val action = object : GetRenbezaKey {
                // The initializer resolves to the call's type parameter, because locals take
                // precedence over the member of the same name.
                override val type: RenbezaKeyType = type

                override fun onSuccess(request: Request, result: RenbezaKey) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                // The description carries the key type as its detail, so the log shows which key
                // was asked for.
                override fun toString() = ManagerAdapter.describe(this, "GetRenbezaKey.call", null, "type: $type")
            }
            return manager.process(action, requestCode)
        }
    }
}
