/*
 * Sample entry points that start Renbeza configuration, login, launch, release and unlock requests
 * through the client's config manager and log how each one ends. Each sample builds a call with a
 * CallerCallback that forwards the outcome and failure to a matching process handler. That handler
 * reads the client's current capabilities and writes a line through the Logger. Two delegate
 * functions answer the manager's mid-request questions by picking a store or supplying
 * credentials, and the login handlers pass any app id they find to helpers that only log it. No
 * state is kept between calls; the launch samples capture the POS app's resumed state before
 * calling so the result can be compared against it.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.RenbezaKey
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.LoginRenbezaOnCredentials
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.plus
import java.util.Locale

/**
 * Holds no state; every method works only on the client, logger and arguments passed to it.
 */
object ProcessConfigCallSamples {

    // == Renbeza Configuration Process Samples ===================================================================== //

    fun processConfiguration(logger: Logger, client: Client, store: Store?, failure: Failure?) {
        // A non-null failure wins over the store argument, and only when it is null is the success
        // line written. The store is logged as it is, so a null store with no failure prints as
        // null. The descriptor is read from the client at callback time through safe calls, so
        // missing capabilities log as null rather than throwing.
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process configuration")
        } else {
            logger.invoke("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)
        }
    }

    /**
     * Unlike the other configuration handlers, this one checks the store before the failure, so a
     * store is reported as configured even if a failure was also passed. Example: store = null,
     * failure.code = 2400 and storeRef = "S1" logs "No such store: 'S1'"; any other code falls to
     * the generic message.
     */
    fun processConfigurationByStoreId(
        logger: Logger,
        client: Client,
        storeRef: String,
        store: Store?,
        failure: Failure?
    ) {
        if (store != null) {
            logger.invoke("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)
        } else if (failure != null && failure.code == 2400) {
            // 2400: no store matches the given reference
            logger.invoke(failure.asFailureException(), "No such store: '$storeRef'")
        } else {
            // Also reached when both store and failure are null; the safe call then passes a null
            // throwable to the logger along with the generic message.
            logger.invoke(failure?.asFailureException(), "Could not process configuration")
        }
    }

    /**
     * Same failure-first branching as processConfiguration; it is the callback target of the
     * delegate-based configuration sample.
     */
    fun processStoreConfiguration(logger: Logger, client: Client, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process configuration")
        } else {
            logger.invoke("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)
        }
    }

    /**
     * Callback target of the non-blocking configuration sample; a null failure counts as success
     * whatever the store is.
     */
    fun processStoreConfigurationResult(logger: Logger, client: Client, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process configuration")
        } else {
            logger.invoke("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)
        }
    }

    /**
     * Callback target of configureRenbezaSample, with the same failure-first branching as the
     * other store-only handlers.
     */
    fun processConfigurationOutcome(logger: Logger, client: Client, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process configuration")
        } else {
            logger.invoke("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)
        }
    }


    // == Renbeza Login Process Samples ============================================================================= //

    fun processLogin(
        client: Client,
        logger: Logger,
        credentials: RenbezaCredentials,
        result: Boolean?,
        failure: Failure?
    ) {
        // Read once before branching so both success messages log the same descriptor.
        val descriptor = client.clientManager.capabilities?.descriptor
        if (failure != null) {
            // The failure's request id is included so a failed login can be matched to the request
            // that was issued.
            logger.invoke(failure.asFailureException(), "Could not process login: %s", failure.requestId)
        } else if (result ?: false) {
            logger.invoke("Renbeza login: %s -> %s", credentials, descriptor)
        } else {
            logger.invoke("Renbeza already logged in: %s", descriptor)
        }
    }

    /**
     * Callback target of loginAtRenbezaSample. It branches like processLogin but has no
     * credentials to log and leaves out the request id on failure.
     */
    fun processLoginWithAppId(client: Client, logger: Logger, result: Boolean?, failure: Failure?) {
        val descriptor = client.clientManager.capabilities?.descriptor
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process login")
        } else if (result ?: false) {
            logger.invoke("Renbeza login: %s", descriptor)
        } else {
            logger.invoke("Renbeza already logged in: %s", descriptor)
        }

        // Runs after every branch, including failure: the app id is saved whenever the client's
        // capabilities expose a descriptor with a non-null appId.
        val appId = descriptor?.appId
        if (appId != null) saveAppId(logger, appId)
    }

    /**
     * Same logging as processLogin, followed by passing any app id to saveAppIdFromLogin; it is
     * the callback target of the non-blocking login sample.
     */
    fun processLoginCredentialsAndSave(
        client: Client,
        logger: Logger,
        credentials: RenbezaCredentials,
        result: Boolean?,
        failure: Failure?
    ) {
        val descriptor = client.clientManager.capabilities?.descriptor
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process login: %s", failure.requestId)
        } else if (result ?: false) {
            logger.invoke("Renbeza login: %s -> %s", credentials, descriptor)
        } else {
            logger.invoke("Renbeza already logged in: %s", descriptor)
        }

        val appId = descriptor?.appId
        if (appId != null) saveAppIdFromLogin(logger, appId)
    }

    /**
     * Callback target of loginRenbezaSample; identical to processLoginCredentialsAndSave except
     * that the app id goes to saveAppIdFromCredentials.
     */
    fun processLoginCredentialsAndStore(
        client: Client,
        logger: Logger,
        credentials: RenbezaCredentials,
        result: Boolean?,
        failure: Failure?
    ) {
        val descriptor = client.clientManager.capabilities?.descriptor
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process login: %s", failure.requestId)
        } else if (result ?: false) {
            logger.invoke("Renbeza login: %s -> %s", credentials, descriptor)
        } else {
            logger.invoke("Renbeza already logged in: %s", descriptor)
        }

        val appId = descriptor?.appId
        if (appId != null) saveAppIdFromCredentials(logger, appId)
    }

    // == Renbeza Login And Unlock Process Samples ================================================================== //

    fun processLoginAndUnlock(logger: Logger, client: Client, result: Boolean?, failure: Failure?) {
        // The boolean result is not examined: any callback without a failure, including result
        // false or null, is logged as logged in and unlocked.
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process login and unlock")
        } else {
            logger.invoke("Renbeza login and unlocked: %s", client.clientManager.capabilities?.descriptor)
        }
    }

    // == Renbeza Release Samples =================================================================================== //

    fun processRelease(logger: Logger, capabilities: Capabilities?, failure: Failure?) {
        // Receives the capabilities directly as the release outcome instead of reading them from
        // the client, so store, terminal config id and readiness are the ones reported by the
        // release. With a null outcome each field logs as null.
        if (failure != null) {
            logger.invoke(failure.asFailureException(), "Could not process release")
        } else {
            logger.invoke(
                "Released Renbeza: %s = (store: %s, terminal: %s) -> readiness: %s", capabilities,
                capabilities?.store, capabilities?.terminalConfigId,
                capabilities?.readiness
            )
        }
    }

    // == Renbeza Launch Process Samples ============================================================================ //

    fun processLaunch(logger: Logger, client: Client, priorApp: String, result: Boolean?, failure: Failure?) {
        if (failure != null) {
            // Unlike the other handlers, this one also logs the failure's code and message next to
            // the exception.
            logger.invoke(failure.asFailureException(), "Could not process launch: %d -> %s", failure.code, failure.message)
        } else {
            val descriptor = client.clientManager.capabilities?.descriptor
            // Resumed state is read when the callback runs, while priorApp was captured before the
            // call, so the two show whether the launch changed the POS app's foreground state.
            val posApp = if (client.clientManager.resumed) "resumed" else "in background"
            // A null result without a failure counts as a failed launch.
            if (result ?: false) {
                logger.invoke("Launched Renbeza app, pos app %s (was %s): %s", posApp, priorApp, descriptor)
            } else {
                logger.invoke("Could not launch Renbeza app, pos app %s (was %s): %s", posApp, priorApp, descriptor)
            }

        }
    }

    // == Renbeza Delegate Samples ================================================================================== //

    fun chooseRandomStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
        // Hands a randomly chosen store back through the callback. Kotlin's random() throws
        // NoSuchElementException on an empty list, in which case the callback is never invoked.
        callback.invoke(request, stores.random())
    }

    fun provideCredentials(
        credentials: RenbezaCredentials,
        request: Request, state: LoginRenbeza.State,
        key: RenbezaKey?,
        callback: Action.Callback<RenbezaCredentials>
    ) {
        // Credentials are supplied only in the ENTER_CREDENTIALS state; any other state aborts the
        // request with code 42 and a message. The key argument is not used.
        if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
            callback.invoke(request, credentials)
        } else {
            callback.abort(request, 42, "invalid credentials")
        }
    }

    // == Samples =================================================================================================== //

    fun saveAppId(logger: Logger, appId: String) {
        // Only logs the id; nothing is persisted here. The three save helpers have identical
        // bodies and differ only in which login handler calls them.
        logger.invoke("SAVE RENBEZA APP ID: %s", appId)
    }

    fun saveAppIdFromLogin(logger: Logger, appId: String) {
        // Called by processLoginCredentialsAndSave; logs only.
        logger.invoke("SAVE RENBEZA APP ID: %s", appId)
    }

    fun saveAppIdFromCredentials(logger: Logger, appId: String) {
        // Called by processLoginCredentialsAndStore; logs only.
        logger.invoke("SAVE RENBEZA APP ID: %s", appId)
    }


    // == Samples =================================================================================================== //

    @JvmStatic
    fun <A> configManagerCallSample(
        client: Client,
        action: A,
        timeout: Long? = null
    ): Boolean where A : ConfigAction<*>, A : RequestHandler =
        ConfigManager.call(client.configManager, action, timeout)

    /**
     * Drives a launch through the generic ConfigManager.call with a hand-built object that is both
     * the LaunchRenbeza action and its RequestHandler, so each request stage is observed directly
     * instead of through a CallerCallback. The Boolean returned is whatever ConfigManager.call
     * reports, and the default timeout is 1001.
     */
    @JvmStatic
    fun configManagerCallLaunchRenbezaSample(
        client: Client,
        timeout: Long? = 1001
    ): Boolean {
        // The client's logger is captured once and used by every handler method below.
        val log = client.log

        // Captured before the call; onSuccess compares it with the state at completion.
        val posApp = if (client.clientManager.resumed) "resumed" else "in background"
        val launchHandler = object : LaunchRenbeza, RequestHandler {
            override val action = "pos-launch-action-hint"

            // request is null when no request id could be obtained, and that picks the message.
            // Otherwise the request is embedded in the message through string templating, and the
            // failure fills the %s slot.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                    failure.asFailureException(request),
                    if (request == null) "Could not get request id for launch: %s"
                    else "Could not process launch: $request -> %s",
                    failure
                )
            }

            // Logs completion with the request's state, or null if there was no request, and then
            // still runs RequestHandler's own onFinal; the qualified super selects that
            // interface's implementation.
            override fun onFinal(manager: Manager<*>, correlationId: Long?, request: Request?, outcome: Any?) {
                log("Completed launch: %s -> %s", correlationId, request?.state)
                super<RequestHandler>.onFinal(manager, correlationId, request, outcome)
            }

            override fun onRequest(request: Request) {
                log("Request obtained: %s", request)
            }

            // Runs with the request's options before sending: fixes the app locale to US and
            // attaches two POS data entries by chaining posData calls.
            override fun onRequestOptions(request: Request, options: RequestOptions) {
                options.appLocale = Locale.US
                options.posData("pos-key1", 42).posData("pos-key2", false)
            }

            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor = request.capabilities.descriptor
                // Resumed state is read again at success time and logged next to the state
                // captured before the call, showing whether launching Renbeza moved the POS app to
                // the background.
                val scPosApp = if (client.clientManager.resumed) "resumed" else "in background"
                // request.options.appLocale is set in onRequestOptions; if it is null at this
                // point, "unknown" is logged.
                if (result) {
                    log(
                        "Launched Renbeza app with %s locale, pos app %s (was %s): %s",
                        request.options.appLocale ?: "unknown", scPosApp, posApp, descriptor
                    )
                } else {
                    log("Could not launch Renbeza app, pos app %s (was %s): %s", scPosApp, posApp, descriptor)
                }
            }
        }

        // Hands the handler to the manager; all the logging above happens through its callbacks.
        return ConfigManager.call(client.configManager, launchHandler, timeout)
    }

    /**
     * When no request comes back, the client's supportedActions map is checked to tell an
     * unsupported ConfigureAtRenbeza apart from any other failure to get a request.
     */
    @JvmStatic
    fun configureAtRenbezaSample(
        client: Client,
        locale: Locale? = null,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val request = ConfigureAtRenbeza.call(
            client.configManager,
            locale,
            timeout = timeout,
            callback = CallerCallback { s, t -> processConfiguration(log, client, s, t) }
        )
        if (request == null) {
            val capabilities = client.clientManager.capabilities
            // Only an explicit NONE entry counts as unsupported. Null capabilities, a missing map
            // or a missing entry all compare unequal to NONE and give the generic message.
            if (capabilities?.supportedActions?.get(ConfigureAtRenbeza::class.java) ==
                ClientCompatibility.NONE
            ) {
                log("ConfigureAtRenbeza not supported")
            } else {
                log("Could not get request id for configuration")
            }
        } else {
            // A null requestCode is logged as "no code".
            log("Got request id for configuration: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", request.action)
        }
        return request
    }

    /**
     * Configures a given store and returns the request, or null when none could be obtained; the
     * outcome reaches processConfigurationOutcome.
     */
    @JvmStatic
    fun configureRenbezaSample(
        client: Client,
        store: Store,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val request = ConfigureRenbeza.call(
            client.configManager,
            store,
            timeout = timeout,
            callback = CallerCallback { s, t -> processConfigurationOutcome(log, client, s, t) }
        )
        if (request == null) {
            log("Could not get request id for configuration")
        } else {
            log("Got request id for configuration: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", request.action)
        }
        return request
    }

    /**
     * Fire-and-forget variant: the returned request is discarded and autoLogin is passed as null
     * explicitly, so the only feedback comes through processStoreConfigurationResult.
     */
    @JvmStatic
    fun configureRenbezaNonBlockingSample(
        client: Client,
        store: Store,
        timeout: Long? = null
    ) {
        val log = client.log
        ConfigureRenbeza.call(
            client.configManager,
            store,
            autoLogin = null,
            timeout = timeout,
            callback = CallerCallback { s, t -> processStoreConfigurationResult(log, client, s, t) }
        )
    }

    /**
     * Configures the store identified by an acquirer store id. storeRef is wrapped by
     * acquirerStoreIdReferenceOf before the call and is also handed to the callback for its
     * not-found message. autoLogin is three-valued and defaults to true, and the default timeout
     * is 442.
     */
    @JvmStatic
    fun configureRenbezaByAcquirerStoreIdSample(
        client: Client,
        storeRef: String,
        autoLogin: Boolean? = true,
        timeout: Long? = 442
    ): Request? {
        val log = client.log
        val request = ConfigureRenbeza.call(
            client.configManager,
            acquirerStoreIdReferenceOf(storeRef),
            autoLogin = autoLogin,
            timeout = timeout,
            callback = CallerCallback { s, t -> processConfigurationByStoreId(log, client, storeRef, s, t) }
        )
        // With autoLogin null the returned request is not inspected at all; this message is logged
        // whether or not a request was obtained.
        if (autoLogin == null) {
            log("Configuration will start if a request can be obtained")
        } else if (request == null) {
            log("Could not get request id for configuration")
        } else {
            log(
                "Got request id for configuration of store with acquirer store id '%s': (%s, %s) -> %s",
                storeRef, request.id, request.requestCode ?: "no code", request.action
            )
            // Only with autoLogin false is process() called here on the returned request; with
            // true nothing more is done. Example: autoLogin = false and a non-null request logs
            // the id line and then calls process().
            if (!autoLogin) request.process()
        }
        return request
    }

    /**
     * Configures without naming a store: ConfigureRenbezaOnStore wraps chooseRandomStore, which is
     * called with the candidate stores and a callback that receives the choice.
     */
    @JvmStatic
    fun configureRenbezaDelegateSample(
        client: Client,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val request = ConfigureRenbeza.call(
            client.configManager,
            ConfigureRenbezaOnStore(::chooseRandomStore),
            timeout = timeout,
            callback = CallerCallback { s, t -> processStoreConfiguration(log, client, s, t) }
        )
        if (request == null) {
            log("Could not get request id for configuration")
        } else {
            log("Got request id for configuration: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", request.action)
        }
        return request
    }

    /**
     * Login through LoginAtRenbeza, with the outcome going to processLoginWithAppId. A null reply
     * is split into unsupported or generic failure the same way as in configureAtRenbezaSample.
     */
    @JvmStatic
    fun loginAtRenbezaSample(
        client: Client,
        request: Boolean = false,
        locale: Locale? = null,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        // The boolean is passed through to LoginAtRenbeza as its request argument.
        val reply = LoginAtRenbeza.call(
            client.configManager,
            request,
            locale,
            timeout = timeout,
            callback = CallerCallback { outcome, failure -> processLoginWithAppId(client, log, outcome, failure) }
        )
        if (reply == null) {
            val capabilities = client.clientManager.capabilities
            // Only an explicit NONE compatibility entry for LoginAtRenbeza yields the
            // not-supported message.
            if (capabilities?.supportedActions?.get(LoginAtRenbeza::class.java) ==
                ClientCompatibility.NONE
            ) {
                log("LoginAtRenbeza not supported")
            } else {
                log("Could not get request id for login")
            }
        } else {
            log("Got request id for login: (%s, %s) -> %s", reply.id, reply.requestCode ?: "no code", reply.action)
        }
        return reply
    }

    /**
     * Login with explicit credentials; the outcome goes to processLoginCredentialsAndStore, and
     * the request, or null, is returned.
     */
    @JvmStatic
    fun loginRenbezaSample(
        client: Client,
        credentials: RenbezaCredentials,
        request: Boolean = false,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val reply = LoginRenbeza.call(
            client.configManager,
            credentials,
            request,
            timeout = timeout,
            callback = CallerCallback { outcome, failure -> processLoginCredentialsAndStore(client, log, credentials, outcome, failure) }
        )
        if (reply == null) {
            log("Could not get request id for login")
        } else {
            log("Got request id for login: (%s, %s) -> %s", reply.id, reply.requestCode ?: "no code", reply.action)
        }
        return reply
    }

    /**
     * Non-blocking login: the return value is dropped and the arguments are passed by position,
     * with null in the slot between request and timeout.
     */
    @JvmStatic
    fun loginRenbezaNonBlockingSample(
        client: Client,
        credentials: RenbezaCredentials,
        request: Boolean = false,
        timeout: Long? = null
    ) {
        val log = client.log
        LoginRenbeza.call(
            client.configManager,
            credentials,
            request,
            null,
            timeout,
            CallerCallback { outcome, failure ->
                processLoginCredentialsAndSave(client, log, credentials, outcome, failure)
            }
        )
    }

    /**
     * Launches Renbeza with an optional locale and JSON string and returns nothing; the outcome,
     * together with the resumed state captured before the call, goes to processLaunch.
     */
    @JvmStatic
    fun launchRenbezaSample(
        client: Client,
        nothingOrLanguage: Locale? = null,
        nothingOrJsonData: String? = null,
        timeout: Long? = 1001
    ) {
        val log = client.log
        // Taken before the call so the callback can report the state the POS app was in before
        // Renbeza was launched.
        val posApp = if (client.clientManager.resumed) "resumed" else "in background"
        LaunchRenbeza.call(
            client.configManager,
            nothingOrLanguage, nothingOrJsonData, timeout = timeout,
            callback = CallerCallback { outcome, failure -> processLaunch(log, client, posApp, outcome, failure) }
        )
    }

    /**
     * Login in which credentials are supplied on demand. The LoginRenbezaOnCredentials lambda
     * forwards each prompt to provideCredentials with the captured credentials, so any state other
     * than ENTER_CREDENTIALS aborts the login.
     */
    @JvmStatic
    fun loginRenbezaDelegateSample(
        client: Client,
        credentials: RenbezaCredentials,
        request: Boolean = false,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val reply = LoginRenbeza.call(
            client.configManager,
            LoginRenbezaOnCredentials { loginRequest, state, key, callback ->
                provideCredentials(credentials, loginRequest, state, key, callback)
            },
            request,
            timeout = timeout,
            callback = CallerCallback { outcome, failure -> processLogin(client, log, credentials, outcome, failure) }
        )
        if (reply == null) {
            log("Could not get request id for login")
        } else {
            log("Got request id for login: (%s, %s) -> %s", reply.id, reply.requestCode ?: "no code", reply.action)
        }
        return reply
    }

    /**
     * Returns the request without logging whether one was obtained, unlike the other samples; the
     * callback outcome is the capabilities passed to processRelease.
     */
    @JvmStatic
    fun releaseRenbezaSample(
        client: Client,
        timeout: Long? = null
    ): Request? {
        val log = client.log
        val request = ReleaseRenbeza.call(
            client.configManager,
            timeout = timeout,
            callback = CallerCallback { outcome, failure -> processRelease(log, outcome, failure) }
        )
        return request
    }

    /**
     * Login with the PIN token combined into the credentials through the domain plus operator. No
     * timeout or request flag is passed, so the call's own defaults apply.
     */
    @JvmStatic
    fun unlockRenbezaSample(
        client: Client,
        credentials: RenbezaCredentials,
        pinToken: CharArray
    ): Request? {
        val log = client.log
        val request = LoginRenbeza.call(
            client.configManager,
            credentials + pinToken,
            callback = CallerCallback { outcome, failure -> processLoginAndUnlock(log, client, outcome, failure) }
        )
        // A null request means no request id was obtained; otherwise the id and action are logged.
        if (request == null) {
            log("Could not get request id for login and unlock")
        } else {
            log("Got request id for login and unlock: %s -> %s", request.id, request.action)
        }
        return request
    }

}
