package app.config

import a.a.a.a.connection.RequestDispatcher
import android.os.PersistableBundle
import app.crypto.constants.ResponseCodes
import app.dispatch.ActionRule
import app.dispatch.ActionRule.Condition.ConditionFactory
import app.dispatch.BaseManager
import app.dispatch.ClientRequest
import app.dispatch.RequestTable
import app.dispatch.RequestValidator
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import io.renbeza.client.RenbezaKey
import io.renbeza.client.Request
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.domain.Store

/**
 * Manages the config actions; each action type has its own rule, and requests are marshalled by
 * [ConfigActionMarshaller].
 */
internal class ConfigActionManager(
    requestQueue: RequestTable<ConfigAction<*>>
) : BaseManager<ConfigAction<*>>(requestQueue), ConfigManager {

    /**
     * A subclass maps to the listed type it extends; unlisted actions map to null and get no rule.
     */
    override fun getActionClass(action: ConfigAction<*>): Class<out ConfigAction<*>>? = when (action) {
        is GetStore -> GetStore::class.java
        is GetStores -> GetStores::class.java
        is GetCapabilities -> GetCapabilities::class.java
        is GetRuntime -> GetRuntime::class.java
        is GetRenbezaKey -> GetRenbezaKey::class.java
        is LaunchRenbeza -> LaunchRenbeza::class.java
        is LoginRenbeza -> LoginRenbeza::class.java
        is LoginAtRenbeza -> LoginAtRenbeza::class.java
        is ConfigureRenbeza -> ConfigureRenbeza::class.java
        is ConfigureAtRenbeza -> ConfigureAtRenbeza::class.java
        is ReleaseRenbeza -> ReleaseRenbeza::class.java
        else -> null
    }

    override fun createActionContext(action: ConfigAction<*>): RequestValidator<ConfigAction<*>>? {
        // Delegates are rewrapped into their typed actions; unknown kinds yield null.
        val concrete = wrapAction(action) ?: return null
        // Without a known class or a rule, there is no context.
        val rule = findConfig(getActionClass(concrete) ?: return null) ?: return null
        return RequestValidator(concrete, rule)
    }

    /**
     * Queries are allowed and time out after 35 seconds; actions that run in the Renbeza app wait
     * for its user, so the caller's timeout alone applies.
     */
    override fun findConfig(actionClass: Class<out ConfigAction<*>>): ActionRule<ConfigAction<*>>? {
        // An action type without a request id has no rule.
        val key = keys[actionClass] ?: return null
        return when (actionClass) {
            // 35 * 1000 is 35000 ms.
            GetStore::class.java, GetStores::class.java, GetCapabilities::class.java, GetRuntime::class.java,
            GetRenbezaKey::class.java -> ActionRule(actionClass, key = key, timeout = 35 * 1000, allowed = true)
            // A login waits for the Renbeza app's login event, which asks for credentials.
            LoginRenbeza::class.java -> ActionRule(actionClass, key = key, timeout = null, allowed = false,
                pairs = *arrayOf(ResponseCodes.login to ConditionFactory.createConstant()))
            // A configure waits for the stores the Renbeza app offers, to choose one.
            ConfigureRenbeza::class.java -> ActionRule(actionClass, key = key, timeout = null, allowed = false,
                pairs = *arrayOf(ResponseCodes.stores to ConditionFactory.createConstant()))
            else -> ActionRule(actionClass, key = key, timeout = null, allowed = false)
        }
    }

    /**
     * Claims the login event of a login request, whose state and key go to onCredentials, and the
     * stores event of a configure request, whose stores go to onStore; everything else goes to the
     * base handler.
     */
    override fun handleLoyalty(
        request: ClientRequest,
        event: IpcMessage,
        value: Any?,
        callback: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ): Boolean = (request.action is LoginRenbeza && event.id == ResponseCodes.login &&
        dispatchLoyalty(request, event.id, value as? Pair<*, *>, 200) { condition, (state, key) ->
            startLogin(request, event, state as LoginRenbeza.State, key as RenbezaKey, condition, callback)
        }) || (request.action is ConfigureRenbeza && event.id == ResponseCodes.stores &&
        dispatchLoyalty(request, event.id, value as? List<*>, 200) { condition, stores ->
            startConfigure(request, event, stores.filterIsInstance<Store>(), condition, callback)
        }) || super.handleLoyalty(request, event, value, callback)

    private fun startConfigure(
        request: ClientRequest,
        event: IpcMessage,
        stores: List<Store>,
        condition: ActionRule.Condition,
        callback: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ) {
        // The same handle is attached to the event and given to onStore.
        val handle = request.cacheHandle {
            StoreChoiceAction(request, stores) { _, r, e, store, failure, taken ->
                // a reply after the callback was reset carries no request or state
                if (r == null || e == null) 0 else callback(r, e, store, condition, request.options.posData, failure, taken)
            }
        }
        dispatch(request, handle) {
            (request.action as ConfigureRenbeza).onStore(request, stores, handle.attach(event) as StoreChoiceAction)
        }
    }

    private fun startLogin(
        request: ClientRequest,
        event: IpcMessage,
        state: LoginRenbeza.State,
        key: RenbezaKey,
        condition: ActionRule.Condition,
        callback: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ) {
        // The same handle is attached to the event and given to onCredentials.
        val handle = request.cacheHandle {
            CredentialsAction(request) { _, r, e, credentials, failure, taken ->
                // a reply after the callback was reset carries no request or state
                if (r == null || e == null) 0 else callback(r, e, credentials, condition, request.options.posData, failure, taken)
            }
        }
        dispatch(request, handle) {
            (request.action as LoginRenbeza).onCredentials(request, state, key, handle.attach(event))
        }
    }

    /**
     * Replies and events are decoded by the ConfigActionMarshaller, which logs through the
     * client's log.
     */
    override fun createExecutor(): RequestDispatcher<ConfigAction<*>> =
        RequestDispatcher(this, ConfigActionMarshaller(requestQueue.client, requestQueue.client.log2))

    /**
     * Ids start at 401 in list order: GetStore is 401, GetStores 402 and ReleaseRenbeza 411.
     * Inserting or moving a type shifts the id of every type after it.
     */
    private companion object {
        /** The request id of each config action type. */
        val keys: Map<Class<out ConfigAction<*>>, MessageId> = listOf(
            GetStore::class.java, GetStores::class.java, GetCapabilities::class.java, GetRuntime::class.java,
            GetRenbezaKey::class.java, LaunchRenbeza::class.java, LoginRenbeza::class.java,
            LoginAtRenbeza::class.java, ConfigureRenbeza::class.java, ConfigureAtRenbeza::class.java,
            ReleaseRenbeza::class.java
        ).mapIndexed { index, type -> type to MessageId(401 + index, 0) }.toMap()
    }
}
