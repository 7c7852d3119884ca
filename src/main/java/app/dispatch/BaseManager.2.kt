package app.dispatch

import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestState

/** Base manager dispatching request callbacks and resolving request results. */
internal abstract class BaseManager {

    /** Binds [function] to its two arguments as a task. */
    protected fun <A, B> bind(function: (A, B) -> Any?, first: A, second: B): () -> Unit = {
        function(first, second)
    }

    protected fun dispatchFinal(
        handler: RequestHandler,
        requestCode: Long?,
        request: ClientRequest?,
        action: Action<*>,
        result: Any?,
    ) {
        if (request != null) {
            Diagnostics.dispatchCallback(request, request) {
                handler.onFinal(this, requestCode, request, result)
            }
        } else {
            Diagnostics.dispatchCallback(action, request) {
                handler.onFinal(this, requestCode, null, result)
            }
        }
    }

    protected fun processingCallback(
        handler: RequestHandler,
        request: ClientRequest?,
        logCtx: String,
    ): () -> Unit = {
        if (request != null) {
            Diagnostics.dispatchCallback(request, request) {
                handler.onProcessing(request, logCtx)
            }
        }
    }

    /** Resolves the result of [request], returning the resolution mode and the resolved value. */
    protected fun resultResolver(
        request: ClientRequest,
        logCtx: String,
        failure: Any?,
        result: Any?,
        tracker: ActivityTracker,
    ): () -> Pair<Int, Any?> = {
        if (request.state.final) {
            logger.print(
                Log.WARN, "Request already final, ignoring result: '%s' -> %s: %s",
                logCtx, request, failure ?: result,
            )
            // A request already in a final state gets mode 0 and no value, and its state is left
            // untouched.
            Pair(0, null)
        } else {
            val record = requestTable.records.byId[request.id]
            // A record already completed in the request table wins over the incoming failure or
            // result, so a late callback cannot change the outcome.
            val (state, value, chunkedFailure) = if (record?.state == RequestState.COMPLETED) {
                val payload = record.payload
                if (payload is FailureResult) {
                    logger.log(Log.DEBUG) {
                        val (repeated, cause) = when {
                            payload.matches(failure) -> Pair(true, null)
                            failure is Throwable -> Pair(false, failure)
                            // For a chunked request whose failure differs, the stored payload is
                            // logged as the cause.
                            request.chunked -> Pair(false, payload.asFailureException())
                            else -> Pair(false, null)
                        }
                        if (repeated) {
                            entry("Request already failed: '%s' -> %s: %s", logCtx, request, payload)
                        } else {
                            entry(
                                cause, "Request already failed, ignoring failure: '%s' -> %s: %s -> %s",
                                logCtx, request, failure, payload,
                            )
                        }
                    }
                    // Only a stored failure on a chunked request sets the third flag, which forces
                    // mode 0 below.
                    Triple(RequestState.FAILED, payload, request.chunked)
                } else {
                    // A stored payload takes precedence over the incoming result; the incoming
                    // result is used only when the stored payload is null.
                    val completed = payload ?: result
                    logger.log(Log.DEBUG, failure != null) {
                        entry(
                            failure.asThrowable(), "Request already completed, ignoring failure: '%s' -> %s: %s -> %s",
                            logCtx, request, failure, completed,
                        )
                    }
                    Triple(RequestState.SUCCEEDED, completed, false)
                }
            } else {
                // With no completed record, any non-null failure makes the state FAILED and the
                // value falls back to the failure when the result is null.
                Triple(
                    if (failure == null) RequestState.SUCCEEDED else RequestState.FAILED,
                    result ?: failure,
                    false,
                )
            }
            val deadline = request.options.resumedDeadline ?: 0L
            // Mode starts at 2 and is lowered to 0 or 1, or raised to 3, only by the branches
            // below; it is returned with the resolved value.
            var mode = 2
            if (chunkedFailure) {
                mode = 0
            } else if (logCtx == "B") {
                if (request.action !is InternalAction) {
                    if (lifecycle.isActive) {
                        val conflicting = client.clientManager.findRequests { record, index ->
                            if (index >= 24) {
                                2
                            } else if (!record.state.final && record.owner.isActive && record.source != request.source) {
                                3
                            } else {
                                0
                            }
                        }.firstOrNull()
                        if (conflicting == null) {
                            if (request.canProcess()) {
                                // A zero deadline, including an absent resumed deadline, leaves
                                // mode at 2, so no delayed validator is built.
                                if (deadline != 0L) {
                                    mode = 3
                                }
                            } else {
                                mode = 1
                            }
                        }
                    } else {
                        mode = 1
                    }
                }
            } else {
                mode = 1
            }

            // a mode of 3 or more defers the result until the validator accepts it
            val validator = if (mode >= 3) { ready: Boolean?, forced: Boolean, _: Boolean ->
                if (request.disposed) {
                    true
                } else if (ready == false && !forced) {
                    logger.log(Log.VERBOSE) {
                        entry(
                            "Delayed result not ready: '%s' -> %s: %s",
                            tracker.stateLabel(ready), request, this@BaseManager,
                        )
                    }
                    false
                } else {
                    logger.log(Log.INFO) {
                        entry(
                            "Delayed result %s: '%s' -> %s: %s",
                            if (forced) "forced" else "ready", tracker.stateLabel(ready), request, this@BaseManager,
                        )
                    }
                    finishRequest(request, value, result, failure, request.canProcess())
                    true
                }
            } else {
                null
            }

            // The validator is null unless mode is 3, so only that mode hands a deferred finish to
            // updateState.
            updateState(request, state, validator, deadline)
            Pair(mode, value)
        }
    }
}
