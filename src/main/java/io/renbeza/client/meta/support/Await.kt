package io.renbeza.client.meta.support

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.RequestHandlerOnRequestOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resumeWithException

/**
 * Requests [action] from this manager, lets [options] set the request's options, processes the
 * request and suspends until the action's result or failure; with a [timeout] in milliseconds the
 * wait is bounded.
 */
suspend fun <R> Manager<*>.awaitRequest(action: CallAction<R>, timeout: Long?, options: RequestHandlerOnRequestOptions? = null): R {
    // The wait is a lambda so that the same body runs with or without withTimeout.
    val await: suspend () -> R = {
        suspendCancellableCoroutine { continuation ->
            action.continuation = continuation
            @Suppress("UNCHECKED_CAST")
            val accepted = (this as Manager<Action<*>>).requestFor(action, null) { request ->
                options?.onRequestOptions(request, request.options)
                request.process()
            }
            // A refused action never produces a result, so the coroutine is failed here instead of
            // waiting forever. isActive skips this if it was already resumed or cancelled.
            if (!accepted && continuation.isActive) {
                continuation.resumeWithException(IllegalStateException("Request not accepted: $action"))
            }
        }
    }
    // After timeout ms, withTimeout cancels the wait and throws TimeoutCancellationException.
    return if (timeout != null) withTimeout(timeout) { await() } else await()
}

/**
 * Requests [action] from this manager and suspends until its result or failure.
 */
suspend fun <R> Manager<*>.awaitCall(timeout: Long?, action: CallAction<R>): R = awaitRequest(action, timeout)
