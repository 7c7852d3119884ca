package io.renbeza.client.meta.support

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Request

/**
 * Requests [action] from this manager, [timeout] going with the request as its code, lets
 * [options] set the request's options and processes it. Returns the request; throws if the manager does not accept the action.
 */
fun <A : Action<*>> Manager<A>.send(action: A, timeout: Long?, options: (Request) -> Unit): Request {
    // This stays null unless requestFor calls the block before returning. In that case send throws
    // below.
    var sent: Request? = null
    requestFor(action, timeout) { request ->
        sent = request
        options(request)
        request.process()
    }
    return sent ?: throw IllegalStateException("Request not accepted: $action")
}

/**
 * Requests [action] from this manager with [requestCode], lets [options] set the request's options
 * and processes it; false if the manager does not accept the action.
 */
fun <A : Action<*>> Manager<A>.process(action: A, requestCode: Long?, options: (Request) -> Unit = {}): Boolean =
    requestFor(action, requestCode) { request ->
        options(request)
        request.process()
    }

/**
 * Requests [action] from this manager with [requestCode] and, if [process], processes it at once;
 * else the caller sets the request's options and processes it. Null if the manager does not accept
 * the action.
 */
fun <A : Action<*>> Manager<A>.request(action: A, requestCode: Long?, process: Boolean): Request? {
    // This is null when the block is not called. With process false, the caller must call
    // process() on the returned request itself.
    var made: Request? = null
    requestFor(action, requestCode) { request ->
        made = request
        // If process is false, options can still be set before the caller processes the request.
        if (process) request.process()
    }
    return made
}
