package a.a.a.a.connection

import android.app.Application
import android.content.ComponentName
import android.os.IBinder
import android.os.Messenger
import app.crypto.constants.BundleHolder
import app.dispatch.CapabilitiesImpl
import app.dispatch.DetailedFailure
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.Counter
import app.ipc.dispatch.MessageHub
import app.ipc.dispatch.MessengerClient
import app.ipc.dispatch.RemoteService
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import app.log.Logger2
import app.service.binding.ConnectionState
import app.util.Named
import app.util.describeNamed
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureException
import io.renbeza.client.Tier

/**
 * One binding to the Renbeza app's service: sends requests through the service's messenger, keeps
 * the negotiated protocol and, once a session is set up, pings it.
 */
internal class ClientConnection(
    private val connector: ClientConnector,
    val settings: Request.ConnectionOptions<*>,
    override val componentName: ComponentName,
    override val binder: IBinder
) : ConnectionState, RemoteService, Named {

    override val name: String = componentName.packageName

    /**
     * Every request and reply goes to the service through this messenger; replies come back
     * through the scheduler.
     */
    private val target = Messenger(binder)

    val exchange: MessageHub = MessageHub.create(1, name, this, settings.supportedProtocols)

    // Replies nobody waits for go to the callback registered for them
    private val scheduler = MessengerClient(exchange) { request, error ->
        ClientConnector.findCallback(request)?.invoke(this, request, error)
    }

    private val codec = BundleCodecs.createFailureMarshaller(log)

    private val marshaller = BundleCodecs.createHeaderMarshaller(settings.context, log)

    private var pinger: Pinger? = null

    /**
     * Starts at the highest supported version, and at version 1 when the set is empty, until
     * negotiateProtocol sets the agreed one.
     */
    var protocol: ProtocolVersion = settings.supportedProtocols.maxOrNull() ?: Versions.getVersion1()
        private set

    var stickiness: ClientStickiness = ClientStickiness.NONE
        private set

    var connectedClient: CapabilitiesImpl? = null
        private set

    var disposed = false
        private set

    val id: String? get() = connector.sessionId

    val terminalId: String? get() = connectedClient?.terminalId

    /** Time of the last message exchanged on this connection. */
    val uptime: Long get() = scheduler.lastActivityTime

    /** True while no session has been negotiated on this binding. */
    val isReusable: Boolean get() = pinger == null && !disposed

    /**
     * An aborted connection counts as disconnected even while its binder is still alive.
     */
    override val isConnected: Boolean get() = !disposed && binder.isBinderAlive

    /**
     * The scheduler must also be open, so a connection whose scheduler has closed is not
     * connected.
     */
    override val connected: Boolean get() = isConnected && !scheduler.isClosed

    override val timeoutMillis: Long get() = settings.timeoutMillis

    override val version: ProtocolVersion get() = protocol

    override fun getApplication(): Application = settings.context.clientOptions.application

    override fun getLog(): Logger2 = connector.log

    fun request(code: MessageId): Request = Request(code)

    fun sendRequest(request: Request, callback: (MessengerClient, IpcMessage?, Exception?) -> Unit): Counter? {
        // A stickiness given by a request stays on the connection for later requests; a request
        // without one leaves the current one.
        request.stickiness?.let { stickiness = it }
        // A request that cannot be built sends nothing, returns null and never calls the callback.
        val state = request.build(this) ?: return null
        return scheduler.sendRequest(state, target, settings.timeoutMillis) { reply, error ->
            callback(this, reply, error ?: failureOf(reply))
        }
    }

    /** Sends the request and answers with the reply's value if it is of the given type. */
    fun <T> send(request: Request, type: Class<T>, callback: (T?, Exception?) -> Unit): Counter? =
        sendRequest(request) { _, reply, error ->
            val value = if (reply != null) BundleHolder.resolve<Any>(reply) else null
            // A reply value of another type reaches the callback as null, alongside any error.
            callback(if (type.isInstance(value)) type.cast(value) else null, error)
        }

    /** Sends the request and answers with the reply's value under [key]; a [required] value that is missing fails. */
    fun <T : Any> sendRequest(code: MessageId, key: BundleKey<T>, required: Boolean, timeoutMillis: Long,
                              callback: (T?, FailureException?) -> Unit): Counter? {
        val state = request(code).build(this) ?: return null
        return scheduler.sendRequest(state, target, timeoutMillis) { reply, error ->
            val data = (reply as? BundleHolder)?.data
            val value = if (data != null) BundleUtils.get(data, key, null) else null
            // The transport error comes first, then the reply's failure bundle, and only then a
            // required value that is missing, which fails with code 470.
            val failure = error?.let { DetailedFailure.create(it).asFailureException() } ?: failureOf(reply)
                ?: if (required && value == null) DetailedFailure(code = 470, message = "no value: $code").asFailureException() else null
            callback(value, failure)
        }
    }

    /** Sends the request without waiting for a reply. */
    fun sendWith(build: (ClientConnection) -> Request): Counter? {
        // Nothing waits for a reply, so no timeout applies.
        val state = build(this).build(this) ?: return null
        return scheduler.sendNow(state, target)
    }

    /** Sends a reply to a message of the Renbeza app. */
    fun sendReply(state: IpcMessage): Counter? = scheduler.sendNow(state, target)

    /** Sends an already built request and answers with the reply or the failure. */
    fun sendState(state: IpcMessage, timeoutMillis: Long, callback: (IpcMessage?, Exception?) -> Unit): Counter? =
        scheduler.sendRequest(state, target, timeoutMillis) { reply, error -> callback(reply, error ?: failureOf(reply)) }

    fun negotiateProtocol(protocol: ProtocolVersion, response: IpcMessage) {
        this.protocol = protocol
        // The session id is the capabilities' prefix, and unknown privileges are kept.
        connectedClient = marshaller.readCapabilities(response.getBundle(BundleHolder.headerKey), id, null, true, protocol)
        // The old pinger is stopped first so that only one pings the session; isReusable turns
        // false from here on.
        pinger?.dispose(false)
        pinger = Pinger(this, scheduler).also { it.start() }
    }

    /** Reports a failure of this connection to its connector. */
    fun reportError(status: Int, errorKey: Int, message: String?, reusable: Boolean) {
        connector.reportFailure(DetailedFailure(code = status, detailedCode = errorKey, message = message).asFailureException(),
            Tier.LOCAL, reusable)
    }

    fun fail(failure: DetailedFailure) = abort(failure.asFailureException())

    /** Stops pinging and fails every request still waiting for its reply. */
    fun abort(exception: FailureException) {
        // Marked disposed before the waiting requests fail, so their callbacks already see the
        // connection as not connected.
        disposed = true
        pinger?.dispose(false)
        pinger = null
        scheduler.fail(exception)
    }

    /**
     * Only replies flagged as errors are parsed; a failure bundle that cannot be parsed yields no
     * failure.
     */
    private fun failureOf(reply: IpcMessage?): FailureException? =
        if (reply != null && reply.error) {
            codec.parseResult(null, reply.id, reply.getBundle(BundleHolder.failureKey), reply.tag)?.asFailureException()
        } else null

    override fun toString(): String = describeNamed("ClientConnection", name, protocol, stickiness, disposed)
}
