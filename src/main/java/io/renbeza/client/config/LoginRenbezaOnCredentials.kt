package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials

/**
 * Supplies the credentials asked for by [LoginRenbeza.onCredentials].
 */
fun interface LoginRenbezaOnCredentials {
    /**
     * May be called again for each new state. Each call is answered through callback, with the
     * same request.
     */
    fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>)
}
