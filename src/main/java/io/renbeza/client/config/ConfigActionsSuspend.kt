package io.renbeza.client.config

import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.chunk
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.impl.ActionCallback
import io.renbeza.client.meta.impl.OutcomeFactory
import io.renbeza.client.outcomeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [method] in [scope] and reports its outcome to this callback. When there is no result but a chunk marker,
 * the next chunk is processed, or the request is aborted if there are no more chunks.
 */
internal inline fun <reified R : Any> ActionCallback<R>.callAwaitingCallbackMethod(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    crossinline method: suspend () -> Any?
) {
    scope.launch {
        // Any exception from method, including one thrown before it suspends, becomes a failure
        // outcome instead of escaping the launched coroutine.
        val outcome = try {
            outcomeOf(R::class.java, method(), null)
        } catch (e: Throwable) {
            OutcomeFactory.of(throwable = e)
        }

        outcome.apply {
            if (failure != null) {
                onFailure(request, failure)
            } else if (result == null && chunkMarker != null) {
                val chunk = chunk(chunkMarker)

                // A missing chunk or one already flagged last ends the request with an abort, so
                // it never waits forever.
                if (chunk != null && !chunk.last) {
                    processChunk(chunk)
                } else {
                    abort(request, -5, "no more chunks")
                }
            } else {
                // Reached when there is no failure and no chunk marker, so a null result is passed
                // on as is.
                invoke(request, result as R)
            }
        }
    }
}

internal fun ActionCallback<Store>.callAwaitingStore(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    method: suspend (Request, List<*>) -> Any?,
    list: List<*>
) = callAwaitingCallbackMethod(scope, request, chunkMarker) { method(request, list) }

internal fun ActionCallback<RenbezaCredentials>.callAwaitingCredentials(
    scope: CoroutineScope,
    request: Request,
    chunkMarker: Any?,
    method: suspend (Request, LoginRenbeza.State, RenbezaKey) -> Any?,
    moduleState: LoginRenbeza.State,
    apiKey: RenbezaKey
) = callAwaitingCallbackMethod(scope, request, chunkMarker) { method(request, moduleState, apiKey) }
