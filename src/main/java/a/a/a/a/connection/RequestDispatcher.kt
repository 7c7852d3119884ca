package a.a.a.a.connection

import app.crypto.constants.BundleHolder
import app.dispatch.BaseManager
import app.dispatch.ClientRequest
import app.dispatch.DetailedFailure
import app.ipc.dispatch.RequestState2
import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.Tier

/**
 * Sends the requests of one manager to the Renbeza app, encoded by [marshaller], and hands each
 * reply, decoded, back to the manager.
 */
class RequestDispatcher<A : Action<*>>(private val manager: BaseManager<A>, private val marshaller: Marshaller<A>) {

    private val builders = ActionRequestBuilder.RequestBuilderFactory(marshaller)

    fun execute(request: ClientRequest) {
        val connector = ClientConnector.getOrCreate(manager.client)
            ?: return manager.onResult(request, null, DetailedFailure(request = request.chunkData, code = 400, message = "no connector"))
        connector.connectOrBind { connection, error ->
            if (connection == null) {
                manager.onResult(request, null, DetailedFailure.createFrom(error, request))
            } else {
                send(connection, request)
            }
        }
    }

    private fun send(connection: ClientConnection, request: ClientRequest) {
        val state = builders.create(request.actionSpec.key, connection.protocol).withRequest(request).build(connection)
            ?: return manager.onResult(request, null, DetailedFailure(request = request.chunkData, code = 470, message = "!built: $request"))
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
    private fun decode(request: ClientRequest, reply: RequestState2) {
        val failure = marshaller.parseResult(null, reply.id, reply.getBundle(BundleHolder.failureKey), reply.tag)
        val result = try {
            marshaller.fromBundle(reply.id, request.chunkData, request.action as A, reply.getBundle(BundleHolder.payloadKey),
                failure, reply.getBundle(BundleHolder.extrasKey), reply.tag)
        } catch (e: Exception) {
            return manager.onResult(request, null, DetailedFailure.createFrom((e as? FailureException)?.failure ?: e, request))
        }
        manager.onResult(request, result, failure)
    }
}
