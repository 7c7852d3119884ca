package app.config

import android.util.Pair
import app.dispatch.ActionRequestHandler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials

/**
 * Logs in into the client application. Credential requests are forwarded to the
 * callback together with the login state and the key.
 *
 * @constructor Creates a new action.
 */
class RenbezaLoginAction(delegate: ActionDelegate) : ActionRequestHandler<Boolean>(delegate), LoginRenbeza {

    /**
     * Progress updates are taken from the delegate, so this action reports on the same channel as
     * the request that created it.
     */
    override val processingUpdates = delegate.processingUpdates
    /**
     * The first argument is read as a Boolean; when it is absent or null, login is not forced.
     */
    override val force: Boolean = delegate.arg1(Boolean::class.java) ?: false

    override fun onCredentials(
        request: Request,
        state: LoginRenbeza.State,
        key: RenbezaKey,
        callback: Action.Callback<RenbezaCredentials>
    ) {
        // The state and key are bundled into one pair, so the callback receives both alongside the
        // request.
        notifyCallback(request, Pair(state, key), callback)
    }


    /**
     * Failure handling is left entirely to the base handler.
     */
    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        super<ActionRequestHandler>.onFailure(manager, request, failure)
    }
}
