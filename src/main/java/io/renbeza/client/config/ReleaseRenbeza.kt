package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CONFIG_ADMIN
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.calls.dispatch
import io.renbeza.client.meta.support.ActionHandler
import io.renbeza.client.meta.support.toString
import io.renbeza.client.onRequest

/**
 * Releases the Renbeza instance.
 */
@Require(privileges = [CONFIG_ADMIN])
interface ReleaseRenbeza : ConfigAction<Capabilities>, ProcessingAction<Capabilities> {

    companion object Caller : Action.Caller {

        /**
         * @param agentManager the [ConfigManager] to invoke
         * @param resetApp defaults to `true`
         * @param timeout optional, defaults to `null`
         * @param callback the callback receiving the outcome
         * @return the request
         */
        @Require(privileges = [CONFIG_ADMIN])
        @JvmStatic
        @JvmOverloads
        fun call(agentManager: ConfigManager, resetApp: Boolean? = true, timeout : Long? = null, @HandledThread callback: CallerCallback<Capabilities>):Request  {
            // Note the argument order: timeout comes before resetApp here, unlike in
            // the call signature.
            return agentManager.dispatch(timeout, resetApp,
            object : ActionHandler<Capabilities>(), ReleaseRenbeza, RequestHandlerOnRequest{

                // Hands the issued request to the caller's callback as soon as it exists, before
                // any outcome.
                override fun onRequest(request: Request) = onRequest(callback, request)

                override fun onSuccess(request: Request, capabilities: Capabilities) {
                    callback(capabilities,null)
                }

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    // The base handler runs before the caller hears of the failure, so its
                    // handling is done first.
                    super<ActionHandler>.onFailure(manager, request, failure)
                    // The callback gets exactly one of capabilities or failure, the other being
                    // null.
                    callback(null, failure)
                }

                // The description shows timeout but not resetApp.
                override fun toString() = toString("ReleaseRenbeza.call", timeout)
            })
        }
    }
}
