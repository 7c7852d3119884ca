@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import app.dispatch.DetailedFailure
import java.util.concurrent.CompletableFuture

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
    // A false return means the manager declined the action; the callback then gets a failure
    // instead of a request.
    if (!manager.requestFor(action, timeout) { request -> callback(request, null) }) {
        callback(null, DetailedFailure.create(IllegalStateException("Request not accepted: $action")))
    }
}

/**
 * Makes a call through [call], handing it the callback that completes the returned stage with the
 * result, or exceptionally with the failure as a [FailureException]; if no request is made, the
 * stage fails with an [IllegalStateException].
 */
fun <T> callPromise(call: (CallerCallback<T>) -> Request?): CompletableFuture<T> {
    // The future exists before call runs, since the callback may complete it before call returns.
    val future = CompletableFuture<T>()
    val request = call(CallerCallback { result, failure ->
        if (failure != null) future.completeExceptionally(failure.asFailureException()) else future.complete(result)
    })
    // completeExceptionally does nothing on a future already completed, so an outcome delivered
    // first is kept.
    if (request == null) future.completeExceptionally(IllegalStateException("no request made"))
    return future
}
