package a.a.a.a.connection

import app.dispatch.ClientImpl
import app.dispatch.DetailedFailure
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import app.util.describeNamed
import io.renbeza.client.Action
import io.renbeza.client.ClientStickiness

/**
 * A request of the connection itself to the Renbeza app: its id and the one argument it carries.
 * A failure argument goes in the failure bundle, any other in the payload, where the stickiness
 * stands in for a missing argument.
 */
internal class Request(val code: MessageId) {

    var argument: Any? = null
        private set

    var stickiness: ClientStickiness? = null
        private set

    /**
     * Returns this for chaining; a later call replaces the earlier argument.
     */
    fun withArgument(argument: Any?): Request {
        this.argument = argument
        return this
    }

    fun withStickiness(stickiness: ClientStickiness?): Request {
        this.stickiness = stickiness
        return this
    }

    /**
     * Returns null when the builder cannot build the message, and callers then send nothing.
     */
    fun build(connection: ClientConnection): IpcMessage? {
        val builder = ActionRequestBuilder.RequestBuilderFactory<Action<*>>(connection.settings.context)
            .create(code, connection.protocol)
        // With neither an argument nor a stickiness, the payload is null.
        when (val value = argument) {
            is DetailedFailure -> builder.withFailure(value)
            else -> builder.withPayload(value ?: stickiness?.name)
        }
        return builder.build(connection)
    }

    override fun toString(): String = describeNamed("Request", code, stickiness)

    /** What a connection to the Renbeza app is made with. */
    class ConnectionOptions<C : ClientImpl>(
        val context: C,
        val supportedProtocols: Set<ProtocolVersion> = setOf(Versions.getVersion1(), Versions.getVersion2(),
            Versions.getVersion3(), Versions.getVersion4()),
        val timeoutMillis: Long = 15_000L,
        val callbackId: Int? = null
    )
}
