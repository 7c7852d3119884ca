package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.Require

/**
 * Interactive login; onCredentials may be called repeatedly as the state changes.
 */
@Require(privileges = [Privileges.CONFIG])
interface LoginRenbeza : ConfigAction<Boolean>, ProcessingAction<Boolean> {

    /**
     * INVALID_CREDENTIALS and RENBEZA_LOCKED follow earlier attempts; ENTER_CREDENTIALS starts
     * input; INCOMPLETE follows a login that needs more than the credentials.
     */
    enum class State {
        ENTER_CREDENTIALS, INVALID_CREDENTIALS, RENBEZA_LOCKED, INCOMPLETE
    }

    val force: Boolean

    /**
     * Credentials go back through the handler callback, not as a return value.
     */
    fun onCredentials(request: Request, state: State, key: RenbezaKey, handler: Action.Callback<RenbezaCredentials>)

    companion object Caller : Action.Caller
}
