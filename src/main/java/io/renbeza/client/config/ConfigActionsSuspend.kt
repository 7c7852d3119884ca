/*
 * Suspending and Outcome-returning entry points for the configuration actions. Each call builds an
 * anonymous CallAction or ListAction that also implements the action interface and overrides
 * onFailure and toString. It then hands that object to the manager's awaitCall, or to awaitRequest
 * when request options must be set, and suspends until the result arrives. Each callCatching
 * overload calls the matching call with client.configManager and turns the result, or any thrown
 * Throwable, into an Outcome. Variants taking a suspending handler wrap it in the plain handler
 * type and launch it in the coroutine context of the awaiting caller's continuation.
 */
package io.renbeza.client.config

import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.chunk
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.outcomeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Outcome
import io.renbeza.client.Privileges
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.Tier
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ActionCallback
import io.renbeza.client.meta.support.CallAction
import io.renbeza.client.meta.support.ListAction
import io.renbeza.client.meta.support.OutcomeFactory
import io.renbeza.client.meta.support.awaitCall
import io.renbeza.client.meta.support.awaitRequest
import java.util.Locale

/**
 * Runs [method] in [scope] and reports its outcome to this callback. When there is no result but a chunk marker,
 * the next chunk is processed, or the request is aborted if there are no more chunks.
 */
internal inline fun <reified R : Any> ActionCallback<R>.callAwaitingCallbackMethod(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    crossinline method: suspend () -> Any?
) {
    // The method runs in a new coroutine, so this function returns before any outcome exists, and
    // the callback is only reached from inside the launched block.
    scope.launch {
        val outcome = try {
            // Reified R lets the lambda pass R's runtime class to outcomeOf, which builds the
            // typed Outcome from the raw value the suspending method returned.
            outcomeOf(R::class.java, method(), null)
        } catch (e: Throwable) {
            // Catching Throwable means any exception from the method or from the conversion,
            // cancellation included, reaches the callback as a failure instead of escaping the
            // coroutine.
            OutcomeFactory.failureOf(throwable = e)
        }

        outcome.apply {
            // A failure takes precedence over any result, so onFailure is the only callback
            // reached when the outcome carries one.
            if (failure != null) {
                onFailure(request, failure)
            } else if (result == null && chunkMarker != null) {
                val chunk = chunk(chunkMarker)

                // Only a chunk that exists and is not the last is processed; a missing chunk and
                // the last chunk both end in abort with code -5.
                if (chunk != null && !chunk.last) {
                    processChunk(chunk)
                } else {
                    abort(request, -5, "no more chunks")
                }
            } else {
                // Unchecked cast to the callback's type, the same R whose class was handed to
                // outcomeOf above.
                invoke(request, result as R)
            }
        }
    }
}

/**
 * Binds the request and the list into a zero-argument lambda so the generic helper can run it with
 * the same chunk handling as any other result type.
 */
internal fun ActionCallback<Store>.callAwaitingStore(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    method: suspend (Request, List<*>) -> Any?,
    list: List<*>
) = callAwaitingCallbackMethod(scope, request, chunkMarker) { method(request, list) }

/**
 * Captures moduleState and apiKey with the request so that the suspending credentials method
 * receives them inside the launched coroutine.
 */
internal fun ActionCallback<RenbezaCredentials>.callAwaitingCredentials(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    method: suspend (Request, LoginRenbeza.State, RenbezaKey) -> Any?,
    moduleState: LoginRenbeza.State,
    apiKey: RenbezaKey
) = callAwaitingCallbackMethod(scope, request, chunkMarker) { method(request, moduleState, apiKey) }

/**
 * Suspending form of the store-choice handler: it returns the chosen Store instead of completing a
 * callback, and the ConfigureRenbeza.call overload taking it adapts it to the callback form.
 */
@HandledThread
typealias ConfigureRenbezaOnStoreSuspend = suspend (request: Request, stores: List<Store>) -> Store

/**
 * Suspending form of the credentials handler: it returns the credentials directly, and the
 * LoginRenbeza.call overload taking it adapts it to the callback form.
 */
@HandledThread
typealias LoginRenbezaOnCredentialsSuspend = suspend (request: Request, state: LoginRenbeza.State, key: RenbezaKey) -> RenbezaCredentials

/**
 * Goes through awaitRequest rather than awaitCall so the options lambda can set the request's app
 * locale before the request is processed.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
suspend fun ConfigureAtRenbeza.Caller.call(manager: ConfigManager, locale: Locale? = null, requestTimeout: Long? = null): Store {
    val action = object : CallAction<Store>(), ConfigureAtRenbeza {
        // The three-argument onFailure from the action interface drops the manager and forwards to
        // the action's own two-argument onFailure, so the awaiting caller sees the failure.
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = stringify("ConfigureAtRenbeza.callAwait")
    }
    // appLocale is written only for a non-null locale, so passing null leaves the options
    // unchanged.
    val options = RequestHandlerOnRequestOptions { _, options ->
        if (locale != null) {
            options.appLocale = locale
        }
    }
    return manager.awaitRequest(action, requestTimeout, options)
}

/**
 * Like the other awaitRequest calls, this one sets options, here both the locale and the POS data
 * bundle, each only when given.
 */
@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
suspend fun LaunchRenbeza.Caller.call(manager: ConfigManager, locale: Locale? = null, action: String? = null, posData: PersistableBundle? = null, requestTimeout: Long? = null): Boolean {
    val future = object : CallAction<Boolean>(), LaunchRenbeza {
        // The caller's action string becomes the action property; toString also reports it, and
        // only when it is non-null.
        override val action: String? = action
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = describe("LaunchRenbeza.callAwait", action?.let { "action: '$it'" })
    }
    val options = RequestHandlerOnRequestOptions { _, options ->
        if (locale != null) {
            options.appLocale = locale
        }
        if (posData != null) {
            options.posData = posData
        }
    }
    return manager.awaitRequest(future, requestTimeout, options)
}

/**
 * The force flag travels on the action object, while the request options carry only the locale.
 */
@Require(privileges = [Privileges.LOGIN])
suspend fun LoginAtRenbeza.Caller.call(manager: ConfigManager, force: Boolean = false, locale: Locale? = null, requestTimeout: Long? = null): Boolean {
    val future = object : CallAction<Boolean>(), LoginAtRenbeza {
        override val force: Boolean = force
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = describe("LoginAtRenbeza.callAwait", "force: $force")
    }
    val options = RequestHandlerOnRequestOptions { _, options ->
        if (locale != null) {
            options.appLocale = locale
        }
    }
    return manager.awaitRequest(future, requestTimeout, options)
}

/**
 * The action answers the store prompt with the given reference and terminal id and never looks at
 * the offered stores list.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, storeReference: StoreReference<*>, partnerTerminalId: String? = null, requestTimeout: Long? = null): Store {
    val action = object : CallAction<Store>(), ConfigureRenbeza {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)

        override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
            callback.invoke(request, storeReference, partnerTerminalId)
        }

        override fun toString(): String {
            // toString(true) puts the reference's type before its value with a colon, and appends
            // ? when the reference is nullable.
            val reference = storeReference.toString(true)
            // Without a terminal id the details contain only the store reference.
            val terminal = partnerTerminalId?.let { "; partner-terminal-id: '$it'" } ?: ""
            return describe("ConfigureRenbeza.callAwait", "store-reference: '$reference'$terminal")
        }
    }
    return manager.awaitCall(requestTimeout, action)
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, store: Store, partnerTerminalId: String? = null, requestTimeout: Long? = null): Store {
    // Delegates with a handler that ignores the offered stores and answers with the given Store;
    // query is not passed, so it stays null.
    return call(manager, requestTimeout = requestTimeout, onStore = ConfigureRenbezaOnStore { request, _, callback ->
        callback.invoke(request, store, partnerTerminalId)
    })
}

/**
 * General form that the store and suspending overloads build on: the caller's onStore receives the
 * offered stores and must complete the callback itself.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, query: String? = null, requestTimeout: Long? = null, onStore: ConfigureRenbezaOnStore): Store {
    val action = object : CallAction<Store>(), ConfigureRenbeza {
        override val query: String? = query
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = describe("ConfigureRenbeza.callAwait", if (query != null) "query: '$query'" else null)

        override fun onStore(request: Request, stores: List<Store>, callback: ConfigureRenbezaOnStoreCallback) {
            onStore.onStore(request, stores, callback)
        }
    }
    return manager.awaitCall(requestTimeout, action)
}

suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, acquirerStoreId: String, requestTimeout: Long? = null): Store {
    return call(manager, acquirerStoreIdReferenceOf(acquirerStoreId), requestTimeout = requestTimeout)
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.call(manager: ConfigManager, query: String? = null, requestTimeout: Long? = null, onStore: ConfigureRenbezaOnStoreSuspend): Store {
    // The cast to CallAction relies on the request having been made from the CallAction that the
    // delegated call creates.
    return call(manager, query, requestTimeout, ConfigureRenbezaOnStore { request, stores, callback ->
        val action = request.action as CallAction<*>
        val actionCallback = callback as ActionCallback<*>
        // When the awaiting action is no longer alive, the suspending handler is not started and
        // the request fails locally with code 330.
        if (action.alive) {
            // the suspending handler runs in the scope of the awaiting caller
            action.continuation?.context?.let { context ->
                CoroutineScope(context).launch {
                    // The Store returned by the suspending handler completes the callback, with
                    // null in the slot that other overloads fill with the partner terminal id.
                    callback.invoke(request, onStore(request, stores), null)
                }
            }
        } else {
            actionCallback.failed(request, 330, message = "scope not alive", tier = Tier.LOCAL)
        }
    })
}

/**
 * There are no options to set here, so the call uses awaitCall and resolves to the Capabilities
 * value.
 */
@Require(privileges = [Privileges.CONFIG])
suspend fun GetCapabilities.Caller.call(manager: ConfigManager, requestTimeout: Long? = null): Capabilities {
    val action = object : CallAction<Capabilities>(), GetCapabilities {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = stringify("GetCapabilities.callAwait")
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * ListAction instead of CallAction makes the awaited result a List<String>.
 */
@Require(privileges = [Privileges.CONFIG])
suspend fun GetRuntime.Caller.call(manager: ConfigManager, requestTimeout: Long? = null): List<String> {
    val action = object : ListAction<String>(), GetRuntime {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = stringify("GetRuntime.callAwait")
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * Unless told otherwise, the password key type is requested.
 */
@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
suspend fun GetRenbezaKey.Caller.call(manager: ConfigManager, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestTimeout: Long? = null): RenbezaKey {
    val action = object : CallAction<RenbezaKey>(), GetRenbezaKey {
        override val type: RenbezaKeyType = type
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = describe("GetRenbezaKey.callAwait", "type: $type")
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * The function lists CONFIG alongside the admin privileges, while storeReference lists only the
 * admin ones.
 */
@Require(privileges = [Privileges.CONFIG, Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
suspend fun GetStore.Caller.call(
    manager: ConfigManager,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeReference: StoreReference<*>? = null,
    requestTimeout: Long? = null
): Store {
    val action = object : CallAction<Store>(), GetStore {
        override val storeReference: StoreReference<*>? = storeReference
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        // With a null reference, no details appear in the description.
        override fun toString(): String = describe("GetStore.callAwait", storeReference?.let { "store-reference: '${it.toString(true)}'" })
    }
    return manager.awaitCall(requestTimeout, action)
}

suspend fun GetStore.Caller.call(
    manager: ConfigManager,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) acquirerStoreId: String? = null,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeId: Long? = null,
    requestTimeout: Long? = null
): Store {
    // acquirerStoreId takes precedence, so storeId is ignored when both are given; with neither, a
    // null reference is passed on. Example: acquirerStoreId null and storeId 7 give a store-id
    // reference to 7.
    val reference = acquirerStoreId?.let { acquirerStoreIdReferenceOf(it) }
        ?: storeId?.let { storeIdReferenceOf(it) }
    return call(manager, reference, requestTimeout)
}

@Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
suspend fun GetStores.Caller.call(manager: ConfigManager, query: String? = null, linked: Boolean? = null, requestTimeout: Long? = null): List<Store> {
    val action = object : ListAction<Store>(), GetStores {
        override val query: String? = query
        override val linked: Boolean? = linked
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)

        override fun toString(): String {
            // query takes precedence in the description, so linked is not shown whenever query is
            // set. Example: query null and linked false give "linked: false", and both null give
            // no details.
            val details = when {
                query != null -> "query: '$query'"
                linked == null -> null
                else -> "linked: $linked"
            }
            return describe("GetStores.callAwait", details)
        }
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * Outcome form that takes a Client and runs the suspending call against its configManager.
 */
@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.call(client: Client, credentials: RenbezaCredentials, force: Boolean = false, requestTimeout: Long? = null): Outcome<Boolean> {
    // A throw from the call returns a failure Outcome at once, and the second try wraps the
    // conversion, so this function does not throw.
    val result = try {
        call(client.configManager, credentials, force, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        // javaObjectType gives the boxed java.lang.Boolean class that the result has as a generic
        // value, whereas Boolean::class.java would be the primitive boolean class.
        outcomeOf(Boolean::class.javaObjectType, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.call(manager: ConfigManager, credentials: RenbezaCredentials, force: Boolean = false, requestTimeout: Long? = null): Boolean {
    // The fixed credentials answer every credentials prompt in the ENTER_CREDENTIALS state.
    val action = object : CallAction<Boolean>(), LoginRenbeza {
        // a non-empty unlock token always forces the login
        override val force: Boolean = force || credentials.unlockToken?.isNotEmpty() == true

        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        // The description shows only whether an unlock token is present, never its value.
        override fun toString(): String = describe("LoginRenbeza.callAwait", "force: $force; unlock-token: ${credentials.unlockToken != null}")

        override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
            // The credentials are handed over only when the state is ENTER_CREDENTIALS; every
            // other state fails the request instead of resending them.
            if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
                callback.invoke(request, credentials)
            } else {
                // The state maps to a failure code, with INVALID_CREDENTIALS giving 2000,
                // INCOMPLETE 2200 and any other state 2100; fail passes the state along as the
                // failure's value.
                val code = when (state) {
                    LoginRenbeza.State.INVALID_CREDENTIALS -> 2000
                    LoginRenbeza.State.INCOMPLETE -> 2200
                    else -> 2100
                }
                callback.fail(request, code, state)
            }
        }
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * Every credentials prompt is forwarded unchanged to the caller's handler, which decides how to
 * answer each state.
 */
@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.call(manager: ConfigManager, force: Boolean = false, requestTimeout: Long? = null, onCredentials: LoginRenbezaOnCredentials): Boolean {
    val action = object : CallAction<Boolean>(), LoginRenbeza {
        override val force: Boolean = force
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = describe("LoginRenbeza.callAwait", "force: $force")

        override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
            onCredentials.onCredentials(request, state, key, callback)
        }
    }
    return manager.awaitCall(requestTimeout, action)
}

@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.call(manager: ConfigManager, force: Boolean = false, requestTimeout: Long? = null, onCredentials: LoginRenbezaOnCredentialsSuspend): Boolean {
    // Uses the same adapter as the suspending onStore overload: the handler runs in the awaiting
    // caller's coroutine context, or the request fails with 330 when the action is no longer
    // alive.
    return call(manager, force, requestTimeout, LoginRenbezaOnCredentials { request, state, key, callback ->
        val action = request.action as CallAction<*>
        val actionCallback = callback as ActionCallback
        if (action.alive) {
            // the suspending handler runs in the scope of the awaiting caller
            action.continuation?.context?.let { context ->
                CoroutineScope(context).launch {
                    // The credentials returned by the suspending handler complete the callback.
                    callback.invoke(request, onCredentials(request, state, key))
                }
            }
        } else {
            actionCallback.failed(request, 330, message = "scope not alive", tier = Tier.LOCAL)
        }
    })
}

/**
 * Resolves to Capabilities, the same type that the callback-style ReleaseRenbeza.call reports, and
 * takes no resetApp argument.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ReleaseRenbeza.Caller.call(manager: ConfigManager, requestTimeout: Long? = null): Capabilities {
    val action = object : CallAction<Capabilities>(), ReleaseRenbeza {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString(): String = stringify("ReleaseRenbeza.callAwait")
    }
    return manager.awaitCall(requestTimeout, action)
}

/**
 * The callCatching overloads mirror the call overloads one to one, each adding the same two-stage
 * wrapping into an Outcome.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN_REMOTE])
suspend fun ConfigureAtRenbeza.Caller.callCatching(client: Client, locale: Locale? = null, requestTimeout: Long? = null): Outcome<Store> {
    val result = try {
        call(client.configManager, locale, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.callCatching(client: Client, storeReference: StoreReference<*>, partnerTerminalId: String? = null, requestTimeout: Long? = null): Outcome<Store> {
    val result = try {
        call(client.configManager, storeReference, partnerTerminalId, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.callCatching(client: Client, store: Store, partnerTerminalId: String? = null, requestTimeout: Long? = null): Outcome<Store> {
    val result = try {
        call(client.configManager, store, partnerTerminalId, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.callCatching(client: Client, requestTimeout: Long? = null, onStore: ConfigureRenbezaOnStore): Outcome<Store> {
    val result = try {
        call(client.configManager, requestTimeout = requestTimeout, onStore = onStore)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

/**
 * Same as the overload above but with a suspending handler, which the delegated call runs in this
 * caller's coroutine context.
 */
@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ConfigureRenbeza.Caller.callCatching(client: Client, requestTimeout: Long? = null, onStore: ConfigureRenbezaOnStoreSuspend): Outcome<Store> {
    val result = try {
        call(client.configManager, requestTimeout = requestTimeout, onStore = onStore)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

suspend fun ConfigureRenbeza.Caller.callCatching(client: Client, acquirerStoreId: String, requestTimeout: Long? = null): Outcome<Store> {
    val result = try {
        call(client.configManager, acquirerStoreId, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG])
suspend fun GetCapabilities.Caller.callCatching(client: Client, requestTimeout: Long? = null): Outcome<Capabilities> {
    val result = try {
        call(client.configManager, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Capabilities::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG])
suspend fun GetRuntime.Caller.callCatching(client: Client, requestTimeout: Long? = null): Outcome<List<String>> {
    val result = try {
        call(client.configManager, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        // Only the list class is passed because the element type is erased at run time, so the
        // element type is not checked here.
        outcomeOf(List::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
suspend fun GetRenbezaKey.Caller.callCatching(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestTimeout: Long? = null): Outcome<RenbezaKey> {
    val result = try {
        call(client.configManager, type, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(RenbezaKey::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG, Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
suspend fun GetStore.Caller.callCatching(
    client: Client,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeReference: StoreReference<*>? = null,
    requestTimeout: Long? = null
): Outcome<Store> {
    val result = try {
        call(client.configManager, storeReference, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

/**
 * Both ids are passed on to call, where acquirerStoreId wins over storeId.
 */
suspend fun GetStore.Caller.callCatching(
    client: Client,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) acquirerStoreId: String? = null,
    @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE]) storeId: Long? = null,
    requestTimeout: Long? = null
): Outcome<Store> {
    val result = try {
        call(client.configManager, acquirerStoreId, storeId, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Store::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
suspend fun GetStores.Caller.callCatching(client: Client, query: String? = null, linked: Boolean? = null, requestTimeout: Long? = null): Outcome<List<Store>> {
    val result = try {
        call(client.configManager, query, linked, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(List::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
suspend fun LaunchRenbeza.Caller.callCatching(client: Client, locale: Locale? = null, action: String? = null, posData: PersistableBundle? = null, requestTimeout: Long? = null): Outcome<Boolean> {
    val result = try {
        call(client.configManager, locale, action, posData, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Boolean::class.javaObjectType, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.LOGIN])
suspend fun LoginAtRenbeza.Caller.callCatching(client: Client, force: Boolean = false, locale: Locale? = null, requestTimeout: Long? = null): Outcome<Boolean> {
    val result = try {
        call(client.configManager, force, locale, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Boolean::class.javaObjectType, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.callCatching(client: Client, force: Boolean = false, requestTimeout: Long? = null, onCredentials: LoginRenbezaOnCredentials): Outcome<Boolean> {
    val result = try {
        call(client.configManager, force, requestTimeout, onCredentials)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Boolean::class.javaObjectType, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

/**
 * The suspending handler passed here is launched in this function's coroutine context while the
 * request is awaited.
 */
@Require(privileges = [Privileges.LOGIN])
suspend fun LoginRenbeza.Caller.callCatching(client: Client, force: Boolean = false, requestTimeout: Long? = null, onCredentials: LoginRenbezaOnCredentialsSuspend): Outcome<Boolean> {
    val result = try {
        call(client.configManager, force, requestTimeout, onCredentials)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Boolean::class.javaObjectType, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}

@Require(privileges = [Privileges.CONFIG_ADMIN])
suspend fun ReleaseRenbeza.Caller.callCatching(client: Client, requestTimeout: Long? = null): Outcome<Capabilities> {
    val result = try {
        call(client.configManager, requestTimeout)
    } catch (e: Throwable) {
        return OutcomeFactory.failureOf(throwable = e)
    }
    return try {
        outcomeOf(Capabilities::class.java, result, null)
    } catch (e: Throwable) {
        OutcomeFactory.failureOf(throwable = e)
    }
}
