package a.a.a.a.connection

import app.crypto.constants.BundleHolder
import app.dispatch.BaseManager
import app.dispatch.ClientRequest
import app.dispatch.DetailedFailure
import app.ipc.dispatch.Counter
import app.ipc.dispatch.IpcMessage
import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.Tier

/**
 * Sends the requests of one manager to the Renbeza app, encoded by [marshaller], and hands each
 * reply, decoded, back to the manager; an event the app sends within a request goes to that
 * request's manager, which answers it through its own dispatcher.
 */
class RequestDispatcher<A : Action<*>>(private val manager: BaseManager<A>, private val marshaller: Marshaller<A>) {

    private val builders = ActionRequestBuilder.RequestBuilderFactory(marshaller)

    fun execute(request: ClientRequest) {
        // An event is routed to the manager of the stored request its requestId names; events for
        // unknown requests are dropped.
        val connector = ClientConnector.connectWith(Request.ConnectionOptions(manager.client, callbackId = EVENTS)) { _, event, _ ->
            val waiting = event?.requestId?.let { manager.store.requests[it.name] }
            if (event != null && waiting != null) waiting.getManager().receive(waiting, event)
        } ?: return manager.onResult(request, null, DetailedFailure(request = request.chunkData, code = 400, message = "no connector"))
        // A failed bind reaches the manager as the request's result.
        connector.connectOrBind { connection, error ->
            if (connection == null) {
                manager.onResult(request, null, DetailedFailure.createFrom(error, request))
            } else {
                send(connection, request)
            }
        }
    }

    private fun send(connection: ClientConnection, request: ClientRequest) {
        // A request the marshaller cannot build fails with code 470 and is never sent.
        val state = builders.create(request.actionSpec.key, connection.protocol).withRequest(request).build(connection)
            ?: return manager.onResult(request, null, DetailedFailure(request = request.chunkData, code = 470, message = "!built: $request"))
        // The action's own timeout wins over the connection's default.
        val timeout = request.actionSpec.timeout ?: connection.settings.timeoutMillis
        connection.sendState(state, timeout) { reply, error ->
            if (reply == null || error != null) {
                manager.onResult(request, null, DetailedFailure.createFrom(error ?: DetailedFailure(code = 410, origin = Tier.REMOTE, message = "no reply"), request))
            } else {
                decode(request, reply)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun decode(request: ClientRequest, reply: IpcMessage) {
        // The failure is parsed first so that both fromBundle and onResult receive it.
        val failure = marshaller.parseResult(null, reply.id, reply.getBundle(BundleHolder.failureKey), reply.tag)
        val result = try {
            marshaller.fromBundle(reply.id, request.chunkData, request.action as A, reply.getBundle(BundleHolder.payloadKey),
                failure, reply.getBundle(BundleHolder.extrasKey), reply.tag)
        } catch (e: Exception) {
            // The failure inside a FailureException is reported in place of the exception.
            return manager.onResult(request, null, DetailedFailure.createFrom((e as? FailureException)?.failure ?: e, request))
        }
        manager.onResult(request, result, failure)
    }

    /** Decodes [event] of the Renbeza app within [request] and lets the manager claim it. */
    @Suppress("UNCHECKED_CAST")
    fun receive(request: ClientRequest, event: IpcMessage) {
        val failure = marshaller.parseResult(null, event.id, event.getBundle(BundleHolder.failureKey), event.tag)
        // A value that cannot be read is taken as missing, which aborts the request
        val value = try {
            marshaller.fromBundle(event.id, request.chunkData, request.action as A, event.getBundle(BundleHolder.payloadKey),
                failure, event.getBundle(BundleHolder.extrasKey), event.tag)
        } catch (e: Exception) {
            null
        }
        // The callback answers 1 when the reply was sent and 0 otherwise.
        manager.handleLoyalty(request, event, value) { _, _, answer, _, _, error, _ ->
            if (reply(request, event, answer, error) != null) 1 else 0
        }
    }

    /** Answers [event] with the caller's [value], or with the [failure] of its callback. */
    private fun reply(request: ClientRequest, event: IpcMessage, value: Any?, failure: Any?): Counter? {
        // The reply goes through the connector's current connection; without one, nothing is sent
        // and null is returned.
        val connection = ClientConnector.getOrCreate(manager.client)?.getCurrentConnection() ?: return null
        // Built from the event, so the reply answers that event.
        val state = builders.create(event).withRequest(request).withPayload(value)
            .withFailure(failure?.let { DetailedFailure.createFrom(it, request) }).build(connection) ?: return null
        return connection.sendReply(state)
    }

    private companion object {
        /** The events of the Renbeza app carry no callback id of their own. */
        const val EVENTS = 0
    }
}
