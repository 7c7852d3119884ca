package app.dispatch

import android.app.Activity
import app.component.query.ComponentQuery
import app.component.query.queryComponent
import a.a.a.a.connection.ClientConnector
import app.log.json.LogOffloader
import app.util.describeDefault
import io.renbeza.client.Action
import io.renbeza.client.ClientManager
import io.renbeza.client.Requests
import io.renbeza.client.domain.Integrator
import java.util.concurrent.TimeUnit

internal class DefaultClientManager(private val actionQueue: RequestTable<Action<*>>) : ClientManager, Requests {

    private val client: ClientImpl = actionQueue.client
    /**
     * A deep copy is kept, so the id, merchant and credentials here do not follow later changes to
     * the client options.
     */
    private val integrator: Integrator = client.clientOptions.integrator.deepCopy
    private val sessionId: String = SdkVersions.newId().toString()

    private val requestHelper = LogOffloader(client)

    /** The lifecycle of the hosting activity. */
    val activityTracker = ActivityTracker(client)

    val integratorId
        get() = integrator.id

    val merchantId
        get() = integrator.merchant

    val credentials
        get() = integrator.credentials.copyOf()

    override val capabilities
        get() = ClientConnector.capabilities

    override val authenticated
        get() = capabilities?.authenticated ?: (capabilities?.descriptor?.appId != null)

    override val connected
        get() = ClientConnector.connected

    val disposed
        get() = client !== ClientRegistry.getCurrentOrNull()

    /**
     * Read under the queue lock, so the count matches the store at one point in time.
     */
    val mustRemainInBackground get() = synchronized(actionQueue.context.lock) { actionQueue.store.count() > 0 }

    override val processing get() = actionQueue.processing

    val appInfo by lazy {
        val clientOptions = client.clientOptions
        AppInfo(clientOptions.application, clientOptions.integrator.environment.appId)
    }

    fun checkIntegrator(id: String, merchant: String, credentials: IntArray, fromStep: Int): DetailedFailure? {
        val o = client.clientOptions
        // A disposed client is reported before any argument check, even if the id, merchant or
        // credentials are blank.
        val code = if (disposed) {
            10
        } else when {
            id.isBlank() -> 11
            merchant.isBlank() -> 12
            credentials.isEmpty() -> 13
            id != o.integrator.id -> 20
            merchant != o.integrator.merchant -> 21
            // A credentials match is the only path to no failure; any content difference gives
            // reason 22.
            credentials.contentEquals(o.integrator.credentials) -> null
            else -> 22
        }
        return code?.let {
            // Code 10 (disposed) maps to 110 "client disposed"; codes 11 to 22 map to 120 "invalid
            // integrator". The step is offset by 70, so fromStep 5 gives step 75.
            val (numCode, message) = if (code == 10) 110 to "client disposed" else 120 to "invalid integrator"
            DetailedFailure(code = numCode, reason = code, step = fromStep + 70, message = message)
        }
    }

    fun elapsedSinceStart(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? {
        // Null when no timeout millis are set; otherwise it is the wall-clock time since that
        // value, converted to the unit.
        return client.timeoutMillis?.let { unit.convert(System.currentTimeMillis() - it, TimeUnit.MILLISECONDS) }
    }

    val activityHolder: ComponentQuery by lazy {
        queryComponent(SdkUtils.createLogContext(client), Activity::class.java)
    }

    val resumed
        get() = activityTracker.resumed ?: false

    val resumedActivity
        get() = activityTracker.activity

    val integratorEnvironment
        get() = integrator.environment

    override operator fun iterator() = actionQueue.iterator()

    fun getActions(function: (PendingRequest<out Action<*>>, Int) -> Int?) =
            actionQueue.select(function)

    override fun sinceLastUpdate(unit: TimeUnit) =
            client.sessionHandler?.let { unit.convert(System.currentTimeMillis() - it.referenceMillis, TimeUnit.MILLISECONDS) }

    override fun disconnect(message: String) {
        // With no connection the message is dropped, not queued.
        if (connected) {
            ClientConnector.notifyMessage(message)
        }
    }

    override fun toString() = describeDefault("ClientManager")

}
