/*
 * Implements the client manager and request view for one client, backed by a shared request table
 * whose client and options supply every value here. The integrator is deep-copied at construction,
 * so later validation in checkIntegrator compares callers against the live client options, while
 * id, merchant and credentials are read from the copy. Connection state and capabilities come from
 * the process-wide ClientConnector, and disposal is decided by ClientRegistry. dispose tears down
 * in a fixed order: registry, request table, connector, then the handler callback; withOptions
 * relies on that before creating a replacement client.
 */
package app.dispatch

import android.app.Activity
import app.component.query.ComponentQuery
import a.a.a.a.connection.ClientConnector
import app.log.json.LogOffloader
import app.util.describeDefault
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.clientHandler
import io.renbeza.client.ClientManager
import io.renbeza.client.Requests
import io.renbeza.client.domain.Integrator
import java.util.concurrent.TimeUnit

class DefaultClientManager(private val actionQueue: RequestTable<Action<*>>) : ClientManager, Requests {

    private val client: ClientImpl = actionQueue.client
    private val integrator: Integrator = client.clientOptions.integrator.deepCopy
    private val sessionId: String = SdkVersions.newId().toString()

    private val requestHelper = LogOffloader(client)

    /** The lifecycle of the hosting activity. */
    val activityTracker = ActivityTracker(client)

    /**
     * Read from the copy taken at construction, so changes made later to the client options do not
     * show here.
     */
    val integratorId
        get() = integrator.id

    val merchantId
        get() = integrator.merchant

    /**
     * A fresh array on each read, so callers cannot alter the stored credentials.
     */
    val credentials
        get() = integrator.credentials.copyOf()

    override val capabilities: CapabilitiesImpl
        get() = ClientConnector.capabilities ?: DetailedFailure(code = 330, detailedCode = 92, message = "!capabilities").raiseFailureException()

    /**
     * When capabilities report no authenticated flag, a descriptor with an app id counts as
     * authenticated; null capabilities yield false.
     */
    override val authenticated
        get() = ClientConnector.capabilities.let { it?.authenticated ?: (it?.descriptor?.appId != null) }

    override val connected
        get() = ClientConnector.connected

    /**
     * True once the registry's current client is any other instance or there is none.
     */
    override val disposed
        get() = client !== ClientRegistry.getCurrentOrNull()

    override val descriptor
        get() = appInfo

    override val minSdkVersion
        get() = appInfo.minSdk

    /**
     * Locks on the request table's context value so the store count is read consistently with code
     * that changes it under the same lock.
     */
    val mustRemainInBackground get() = synchronized(actionQueue.context.value) { actionQueue.store.count > 0 }

    override val processing get() = actionQueue.processing

    val appInfo by lazy {
        val clientOptions = client.clientOptions
        AppInfo(clientOptions.application, clientOptions.integrator.environment.appId)
    }

    /**
     * Returns null when all checks pass; otherwise detailed code 10 maps to code 110 and every
     * other detailed code maps to 120. Example: matching id, different merchant and fromStep 5
     * give detailed code 21, code 120 and message "invalid integrator: 75".
     */
    fun checkIntegrator(id: String, merchant: String, credentials: IntArray, fromStep: Int): DetailedFailure? {
        val o = client.clientOptions
        val code = if (disposed) {
            10
        } else when {
            id.isBlank() -> 11
            merchant.isBlank() -> 12
            credentials.isEmpty() -> 13
            id != o.integrator.id -> 20
            merchant != o.integrator.merchant -> 21
            // Arrays are compared by content, not by identity.
            credentials.contentEquals(o.integrator.credentials) -> null
            else -> 22
        }
        return code?.let {
            val (numCode, message) = if (code == 10) 110 to "client disposed" else 120 to "invalid integrator"
            DetailedFailure(code = numCode, detailedCode = code, message = "$message: ${fromStep + 70}")
        }
    }

    /**
     * Returns null when timeoutMillis is unset; otherwise the milliseconds from that value to now,
     * converted to the requested unit.
     */
    fun elapsedSinceStart(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? {
        return client.timeoutMillis?.let { unit.convert(System.currentTimeMillis() - it, TimeUnit.MILLISECONDS) }
    }

    val activityHolder: ComponentQuery<Activity> by lazy {
        ComponentQuery.create(SdkUtils.logContext(client), Activity::class.java)
    }

    override val resumed
        get() = activityTracker.resumed ?: false

    val resumedActivity
        get() = activityTracker.activity

    val integratorEnvironment
        get() = integrator.environment

    override operator fun iterator() = actionQueue.iterator()

    fun findRequests(function: (PendingRequest<out Action<*>>, Int) -> Int) =
            actionQueue.select(function)

    /**
     * Null when the client has no session handler.
     */
    override fun sinceLastUpdate(unit: TimeUnit) =
            client.sessionHandler?.let { unit.convert(System.currentTimeMillis() - it.referenceMillis, TimeUnit.MILLISECONDS) }

    override fun disconnect(message: String) {
        if (connected) {
            ClientConnector.notifyMessage(message)
        }
    }

    /**
     * The callback receives capabilities only when there is no error and the connector has a
     * client; otherwise it gets a failure, wrapping the error when one exists.
     */
    override fun connect(callback: CallerCallback<Capabilities>) {
        val connector = ClientConnector.getOrCreate(client)
        val started = connector?.connectOrBind { _, error ->
            val capabilities = connector.client
            val failure = if (error == null && capabilities != null) null else error?.let { DetailedFailure.create(it) } ?: DetailedFailure(message = "not connected")
            callback(if (failure == null) capabilities else null, failure)
            client.clientOptions.clientHandler()?.onConnect(client, capabilities, failure)
        }
        // A null result means no connector or no connection attempt was started, so the callback
        // fires here with a failure instead.
        if (started == null) callback(null, if (disposed) DetailedFailure(code = 110, message = "client disposed") else DetailedFailure(message = "no connector"))
    }

    override fun dispose() {
        // Returns early when the registry reports false, so later calls do no further teardown.
        if (!ClientRegistry.dispose(client)) return
        // Captured before the table is marked disposed so the handler learns which requests were
        // dropped.
        val discarded = actionQueue.requested()
        actionQueue.disposed = true
        ClientConnector.dispose()
        client.clientOptions.clientHandler()?.onDispose(client, discarded)
    }

    override fun withOptions(options: ClientOptions): Client {
        dispose()
        return ClientRegistry.createClient(options)
    }

    override fun targets(callback: CallerCallback<Set<RenbezaTargetApp>>) =
        callback(Renbeza.installedTargets(client.clientOptions.application), null)

    override fun toString() = describeDefault("ClientManager")

}
