package a.a.a.a.connection

import io.renbeza.client.hasFailureCode
import app.dispatch.DetailedFailure
import app.dispatch.MainThreadHandler
import app.dispatch.ClientImpl
import app.dispatch.CapabilitiesImpl
import app.dispatch.SdkUtils
import app.util.describeNamed
import app.crypto.constants.RequestCodes
import app.crypto.constants.BundleHolder
import app.component.query.ComponentResolver
import app.ipc.dispatch.Counter
import app.ipc.dispatch.MessengerClient
import app.ipc.dispatch.ProtocolMismatchException
import app.ipc.dispatch.IpcMessage
import app.service.binding.ServiceConnector
import app.service.binding.ConnectionFactory
import android.app.Service
import android.content.ComponentName
import android.os.IBinder
import android.util.Log
import app.util.ApplicationHost
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import kotlin.Pair

/** Connects to the client service. */
internal class ClientConnector private constructor(
    /** The client context. */
    private val clientContext: ClientImpl,
    factory: ComponentResolver<Service>,
    /** The client connection options. */
    private val connectionOptions: Request.ConnectionOptions<*>) : ConnectionFactory<ClientConnection> {

    /** The service host. */
    val serviceHost = factory.host

    /** The log. */
    val log = serviceHost.log

    /** The connection manager. */
    private val connectionManager = ServiceConnector.create(factory, this, 15000L)

    /** The session identifier. */
    var sessionId: String? = null
        private set

    /**
     * Passes the given failure to the given connection and clears the session.
     *
     * @param connection The connection.
     * @param exception The failure.
     */
    private fun closeSession(connection: ClientConnection?, exception: FailureException) {
        connection?.abort(exception)
        sessionId = null
    }

    /**
     * Notifies the current connection of the given reason, disconnects the connection manager and
     * clears the session.
     *
     * @param reason The reason.
     */
    fun disconnect(reason: String) {
        // The status message goes out before the manager disconnects, while the connection is
        // still reachable.
        getCurrentConnection()?.sendWith { it.request(RequestCodes.status()).withArgument(reason) }
        connectionManager.terminate(reason)
        sessionId = null
    }

    /** Gets the current client implementation, or null if this connector is not connected. */
    val client: CapabilitiesImpl?
        get() = getCurrentConnection()?.connectedClient

    /** Gets the client context. */
    fun getClientContext(): ClientImpl = clientContext

    /** Returns true if this manager is connected. */
    fun isConnected(): Boolean = sessionId != null && connectionManager.isConnected

    /** Gets the current connection or null. */
    fun getCurrentConnection(): ClientConnection? = if (isConnected()) connectionManager.currentConnection() else null

    /**
     * Answers the callback with whether the service accepted the given keys, or with the
     * connection failure.
     */
    fun connectOrBindAll(keys: List<String>, callback: (Boolean?, Exception?) -> Unit) {
        ensureConnection { connection, failure ->
            if (failure != null) {
                callback(false, failure)
            } else if (Versions.isAtLeast(connection, Versions.getVersion1(), false)) {
                if (connection != null) {
                    val request = connection.request(RequestCodes.query())
                    connection.send(request.withArgument(keys.toTypedArray()), Boolean::class.javaObjectType) { result, error ->
                        callback(result == true, error)
                    }
                }
            } else if (connection != null) {
                callback(null, null)
            } else {
                callback(false, DetailedFailure(
                    code = 480,
                    detailedCode = 97,
                    origin = Tier.LOCAL,
                    message = "no connection").asFailureException())
            }
        }
    }

    /**
     * Returns true if a connection was reused or a connect was started, false if the result was
     * handled right away.
     */
    fun connectOrBind(callback: (ClientConnection?, Exception?) -> Unit): Boolean =
            ensureConnection(callback = callback)

    fun fail(
            status: Int,
            detail: String?,
            failureKey: Int,
            tier: Tier,
            sent: Boolean) = reportFailure(
            DetailedFailure(code = status, detailedCode = failureKey,
                    origin = if (tier != Tier.LOCAL) Tier.REMOTE else Tier.LOCAL, message = detail).asFailureException(),
            tier, sent)

    /** Connects to client and notifies the given [callback] when done. */
    private fun connectAndNotify(
            connection: ClientConnection?,
            reconnecting: Boolean,
            callback: (ClientConnection?, Exception?) -> Unit): Counter? {
        return if (connection != null) connection.sendRequest(
                connection.request(RequestCodes.handshake()).withStickiness(clientContext.clientOptions.stickiness)) { client, response, error ->
            if (response != null && error == null) {
                // Successful response
                val parsed = BundleHolder.resolve<Any>(response)
                // Verify protocol
                val protocol = response.tag
                // The reply is accepted if it names the connection's own protocol or any protocol
                // in the supported set; anything else restarts the connection with a protocol
                // mismatch as reason.
                if (protocol != connection.protocol && protocol !in connection.settings.supportedProtocols) {
                    client.log.atLevel(Log.ERROR, "Negotiated protocol is not supported, cannot connect: %s != %s: %s",
                            protocol, connection.settings.supportedProtocols, connection)
                    ensureConnection(ProtocolMismatchException(response), callback)
                } else if (parsed != false && !parsed?.toString().isNullOrBlank()) {
                    // The session is set before connectionManager.connect, because isConnected
                    // needs both, and the callback below may call getCurrentConnection.
                    sessionId = parsed.toString()
                    // Connection is ready, update connection manager
                    connectionManager.notifyConnected(connection)
                    // Protocol is ok, proceed
                    connection.negotiateProtocol(protocol, response)
                    callback(connection, null)
                } else {
                    ensureConnection(DetailedFailure(
                            code = 410,
                            detailedCode = 65,
                            origin = Tier.REMOTE,
                            message = "connection denied"), callback)
                }
            } else {
                var failed = true
                // Only the first attempt may schedule a reconnect, so a reply carrying code 61 is
                // retried at most once, after 250 ms.
                if (!reconnecting && 61 in error) {
                    failed = MainThreadHandler.postDelayed(250L, client.log, "c") {
                        client.log.atLevel(Log.INFO, "Reconnecting: %s", connection)
                        connectAndNotify(connection, true, callback)
                    } == null
                    if (!failed) {
                        client.log.atLevel(Log.WARN, "Attempting reconnect on remote request: %s -> %s", connection, error)
                    }
                }
                // Reached when no reconnect was scheduled; a null error becomes a "no reply"
                // failure with status 410.
                if (failed) {
                    // No reconnect scheduled; pass the original error or a missing reply
                    ensureConnection(error ?: DetailedFailure(
                            code = 410,
                            detailedCode = 66,
                            origin = Tier.REMOTE,
                            message = "no reply"), callback)
                }
            }
        } else null
    }

    /** Creates a new connection. */
    override fun create(name: ComponentName, binder: IBinder): ClientConnection {
        return ClientConnection(this, connectionOptions, name, binder)
    }

    /** Creates the failure for a lost or missing connection. */
    override fun onFailure(name: ComponentName?, connection: ClientConnection?, reason: String): Exception? {
        val (status, level) = when {
            // With no connection, 400 means no binding was ever made and 410 means bindings exist
            // but none is live.
            connection == null -> Pair(if (connectionManager.count == 0) 400 else 410, Tier.LOCAL)
            // A live session turns the loss into 490, a dropped established session; without one
            // it is 480.
            sessionId != null -> Pair(490, Tier.REMOTE)
            else -> Pair(480, Tier.REMOTE)
        }
        return fail(status, reason, 75, level, connection?.isReusable == true)
    }

    /** Reports the given status to the current connection and clears the session. */
    internal fun reportStatus(status: Int, errorKey: Int, message: String?) {
        getCurrentConnection()?.reportError(status, errorKey, message, true)
        sessionId = null
    }

    /**
     * Updates this connector state based on the given exception.
     *
     * @param exception The exception.
     * @param level The origin of the problem.
     * @param reusable Whether the connection is reusable.
     */
    fun reportFailure(exception: Exception?, level: Tier, reusable: Boolean = false): FailureException {
        val (failure, finalException) =
            if (exception is FailureException) {
                (exception.failure as DetailedFailure) to exception
            } else {
                DetailedFailure.create(exception).let { it to it.asFailureException() }
            }

        // A retry count of 100 or more marks a failure caused by user action; such failures always
        // destroy the session and are always reported to the current connection.
        val userAction = failure.retries >= 100
        val current = connectionManager.currentConnection()
        // A reusable connection, a reusable failure or a user action leads to a full close;
        // otherwise only the manager's current binding is dropped and the connection is failed.
        val destroy = (current != null && current.isReusable) || reusable || userAction
        if ((userAction || level == Tier.LOCAL) && current != null) {
            if (reusable && !userAction) {
                // Adding 100 turns a reusable local failure into a user-action one for the
                // receiver, so a later report of the same failure also takes the destroy path,
                // e.g. 2 retries becomes 102.
                failure.retries = failure.retries + 100
            }
            current.sendWith { it.request(RequestCodes.status()).withArgument(failure) }
        }
        if (destroy) {
            closeSession(current, finalException)
            // Only disconnect the connection manager if the failure is not remote
            if (level != Tier.REMOTE) {
                connectionManager.fail(finalException)
            }
        } else {
            connectionManager.terminate(failure.message)
            if (current != null) {
                current.fail(failure)
            }
        }
        // Cleared on every path so isConnected reports false until a new handshake succeeds.
        sessionId = null
        return finalException
    }

    /**
     * Connect if necessary and answer with the given connection or failure.
     *
     * @param reason The previous failure, or null to reuse the current connection if any.
     * @return True if a proper connection or bind was initiated, false if a result was handled
     *   immediately.
     */
    private fun ensureConnection(reason: Any? = null,
                                 callback: (ClientConnection?, Exception?) -> Unit): Boolean {
        // Reuse the current connection when no reason is given
        run {
            // A reason means the last attempt failed, so the current connection must not be handed
            // back and a new connect is forced.
            if (reason == null) {
                getCurrentConnection()?.let {
                    callback(it, null)
                    return true
                }
            }
        }

        // Connect or check existing connection
        val (counter, total) = connectionManager.bindWithCallback(reason.toCause()) { name, connection, error ->
            if (error != null) {
                // Status 410 is treated as retryable and starts another connect with the error as
                // reason; any other error ends the attempt.
                if (hasFailureCode(error, 410)) {
                    ensureConnection(error, callback)
                } else {
                    callback(null, error)
                }
            } else if (connectAndNotify(connection, false, callback) == null) {
                // A null counter means the manager gave no connection to handshake with, so a 440
                // failure restarts the connect.
                ensureConnection(DetailedFailure(code = 440, message = "no connection"), callback)
            }
        }
        // The bind failure is reported here only if the manager has intents to bind but bound none;
        // a failed bind of every intent is reported through the callback instead.
        if (total > 0 && !counter.hasOccurred()) {
            // Bind failed
            callback(null, DetailedFailure(
                    requestName = "cannot bind",
                    code = 410,
                    detailedCode = 60,
                    origin = reason.tier(local = true),
                    message = reason.describe()).asFailureException())
        }
        return counter.isOccurred
    }

    override fun toString(): String {
        val connected = connectionManager.isConnected
        return describeNamed("ClientConnector", *arrayOf<Any?>(connected, sessionId),
                override = sessionId == null || !connected)
    }

    /** Holds the shared client connector and the registered message callbacks. */
    companion object ConnectorFactory {

        private var instance: ClientConnector? = null
        private val lock = Any()
        /**
         * Keyed by callback ID; a second registration with the same ID replaces the first
         * callback.
         */
        private val pendingCallbacks = HashMap<Int?, (MessengerClient, IpcMessage?, Exception?) -> Unit>()

        /**
         * Causes a new connector to be created at the next call to [getOrCreate] and drops all
         * registered callbacks.
         */
        fun dispose() {
            synchronized(lock) {
                instance?.let {
                    it.log.atLevel(Log.INFO, "Disposing: %s", it)
                }
                pendingCallbacks.clear()
                // Clearing the instance under the lock makes the next getOrCreate build a fresh
                // connector; the old connector is not disconnected here.
                instance = null
            }
        }

        /**
         * Reports a disconnect with the given reason to the current connector and clears its
         * session. Returns `true` if there was a connector.
         */
        fun notifyMessage(reason: String): Boolean {
            synchronized(lock) {
                instance?.let {
                    it.log.atLevel(Log.INFO, "Disconnecting: %s -> %s", reason, it)
                    // Reported as 490 with key 71, the same status newToken gives to a lost
                    // established session.
                    it.reportStatus(490, 71, reason)
                    return true
                }
                return false
            }
        }

        /** Gets the current client implementation. */
        val capabilities: CapabilitiesImpl?
            get() = synchronized(lock) { instance?.client }

        /** Returns true if the current connector is connected. */
        val connected: Boolean
            get() = synchronized(lock) { instance?.isConnected() ?: false }

        /**
         * Gets the client connector or creates it using the given context. See [getOrCreate].
         * Registers the given [callback] with the callback ID found in the given [request] spec.
         */
        fun connectWith(request: Request.ConnectionOptions<*>,
                        callback: (MessengerClient, IpcMessage?, Exception?) -> Unit): ClientConnector? {
            synchronized(lock) {
                val connector = getOrCreate(request.context, request)
                // Registered under the same lock as creation, so dispose cannot run between
                // creating the connector and storing the callback.
                pendingCallbacks[request.callbackId] = callback
                return connector
            }
        }

        /**
         * Looks up the callback registered under the message's callback ID; a null message or ID
         * uses the null key.
         */
        fun findCallback(message: IpcMessage?): ((MessengerClient, IpcMessage?, Exception?) -> Unit)? {
            synchronized(lock) {
                @Suppress("IfThenToSafeAccess")
                val key = if (message != null) message.id.height else null
                val found = pendingCallbacks[key]
                if (found == null) {
                    instance?.let {
                        it.log.atLevel(Log.WARN, "No receiver for: %s -> %s -> %s",
                                message ?: "no message", pendingCallbacks, it)
                    }
                }
                return found
            }
        }

        /**
         * Gets an existing instance or creates it using the given context. If an existing
         * connector is found the context and options are not used. If the given options are null
         * default options are used.
         */
        fun getOrCreate(context: ClientImpl, options: Request.ConnectionOptions<*>? = null): ClientConnector? {
            synchronized(lock) {
                var ref = instance
                // Options and context are used only on creation; later calls get the existing
                // connector unchanged.
                if (instance == null) {
                    ref = ClientConnector(context, ServiceDescriptorFactory.INSTANCE.createServiceDescriptor(context.copyOf()),
                            options ?: Request.ConnectionOptions(context))
                    instance = ref
                }
                return ref
            }
        }
    }

}

private operator fun Exception?.contains(code: Int): Boolean = hasFailureCode(this, code)

private fun ClientImpl.copyOf(): ApplicationHost = SdkUtils.logContext(this)

/** The failure's origin, or LOCAL ([local]) or REMOTE when the reason carries none. */
private fun Any?.tier(local: Boolean): Tier =
    ((this as? FailureException)?.failure ?: this as? Failure)?.origin ?: if (local) Tier.LOCAL else Tier.REMOTE

private fun Any?.describe(): String? = (this as? Throwable)?.message ?: this?.toString()

private fun Any?.toCause(): Throwable? = when (this) {
    null -> null
    is Throwable -> this
    is Failure -> asFailureException()
    else -> IllegalStateException(toString())
}
