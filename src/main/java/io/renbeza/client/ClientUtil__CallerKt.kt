@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import app.dispatch.DetailedFailure

/**
 * Hands the issued [request] to [callback] when the callback also handles requests.
 */
fun onRequest(callback: CallerCallback<*>, request: Request) {
    (callback as? RequestHandler)?.onRequest(request)
}

/**
 * Requests [action] from [manager], [timeout] going with the request as its code; [callback]
 * receives the request once made, or a failure if the manager does not accept the action.
 */
fun <A : Action<*>> requestFor(manager: Manager<A>, action: A, timeout: Long?, callback: CallerCallback<Request>) {
    if (!manager.requestFor(action, timeout) { request -> callback(request, null) }) {
        callback(null, DetailedFailure.create(IllegalStateException("Request not accepted: $action")))
    }
}
