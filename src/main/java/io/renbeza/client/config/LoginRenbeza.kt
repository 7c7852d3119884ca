package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ManagerAdapter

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
        /**
         * The state passed to onCredentials tells the credential source why it is being asked
         * again.
         */
        ENTER_CREDENTIALS, INVALID_CREDENTIALS, RENBEZA_LOCKED, INCOMPLETE
    }

    /**
     * False by default. call overrides it with its force argument.
     */
    val force: Boolean get() = false

    /**
     * Credentials go back through the handler callback, not as a return value.
     */
    fun onCredentials(request: Request, state: State, key: RenbezaKey, handler: Action.Callback<RenbezaCredentials>)

    /**
     * The credentials overload wraps the fixed credentials in a LoginRenbezaOnCredentials that
     * ignores both state and key. So the same credentials are answered every time, even after
     * INVALID_CREDENTIALS or RENBEZA_LOCKED. The overload forwards force, autoLogin, timeout and
     * callback unchanged.
     */
    companion object Caller : Action.Caller {

        /**
         * Logs in to the Renbeza app through [manager] with the given [credentials], [force]d or
         * not, under the optional request code [timeout]; [callback] gets whether a login took
         * place or the failure. With [autoLogin] true the request is processed and returned, with
         * false it is returned for the caller to process, and with null it is processed once made
         * and null is returned. Null is also returned if no request could be obtained.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            credentials: RenbezaCredentials,
            force: Boolean = false,
            autoLogin: Boolean? = true,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Boolean>
        ): Request? = call(manager, LoginRenbezaOnCredentials { request, _, _, handler ->
            handler(request, credentials)
        }, force, autoLogin, timeout, callback)

        /**
         * Like the call with credentials, but [onCredentials] supplies them each time the Renbeza
         * app asks.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CONFIG])
        fun call(
            manager: ConfigManager,
            onCredentials: LoginRenbezaOnCredentials,
            force: Boolean = false,
            autoLogin: Boolean? = true,
            timeout: Long? = null,
            @HandledThread callback: CallerCallback<Boolean>
        ): Request? {
            // One action is built per call. force and the credentials source are captured from the
            // arguments.
            val action = object : LoginRenbeza {

                override val force: Boolean = force

                // Every request for credentials, with its state and key, is delegated to the
                // caller's onCredentials. The handler is passed on unchanged.
                override fun onCredentials(request: Request, state: State, key: RenbezaKey, handler: Action.Callback<RenbezaCredentials>) =
                    onCredentials.onCredentials(request, state, key, handler)

                // Success passes (result, null) and failure passes (null, failure), so the
                // callback never gets a non-null value in both.
                override fun onSuccess(request: Request, result: Boolean) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)

                override fun toString() = ManagerAdapter.describe(this, "LoginRenbeza.call", timeout, "force: $force")
            }
            // Unlike LaunchRenbeza and LoginAtRenbeza, no options block is passed here, so no app
            // locale is set. autoLogin decides whether the request is processed.
            return manager.requestOrProcess(action, timeout, autoLogin)
        }
    }
}
