package app.dispatch

import app.log.LogEntry
import app.util.Named
import io.renbeza.client.Action
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestState
import kotlin.jvm.internal.Ref

/**
 * Runs action.onSuccess(payload, result) for one request and records timing and any error under
 * requestId; invoking it is the same as calling execute().
 */
class SuccessExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?, val action: Action<Any?>, val payload: ClientRequest, val result: Any?)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        // A disposed Dispatchable target is never run: the attempt is logged at level 5 and
        // nothing is added to pendingChunks or recorded.
        if (timer is Dispatchable && timer.disposed) {
            val logger = Diagnostics.logger
            if (logger != null && logger.isLoggable(5)) {
                val entry = logger.formatError(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.writeEntry(logger.tag(), 5, entry)
                } else if (entry != null) {
                    logger.write(logger.tag(), 5, entry)
                }
            }
            return
        }

        // requestId stays in pendingChunks only while the callback runs; both exit paths below
        // remove it.
        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            // Throws ClassCastException when timer is not a ClientRequest, so the catch below
            // records it as the callback's error.
            timer as ClientRequest
            action.onSuccess(payload, result)
        } catch (err: Throwable) {
            // The caught error is parked and then taken back, so the stat and report use whatever
            // takePendingError returns, which may also hold an error parked by the callback
            // itself.
            try {
                Diagnostics.setPendingError(Pair(err, false))
            } finally {
                // The finally block runs even if setPendingError throws, so the stat, the
                // pendingChunks removal and the report always happen on the failure path.
                val (err, dispatch) = Diagnostics.takePendingError()
                val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                Diagnostics.reportError(requestId, err, dispatch)
            }
            return
        }

        // On success the pending slot is still drained, so an error parked during the callback is
        // reported against this requestId.
        val (err, dispatch) = Diagnostics.takePendingError()
        val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        Diagnostics.reportError(requestId, err, dispatch)
    }
}

/**
 * Same flow as SuccessExecution, but calls handler.onRequest(payload); filter is kept and never
 * read here.
 */
class RequestHandlerExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?,
                              val handler: RequestHandler, val payload: ClientRequest, val filter: Ref.IntRef)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Dispatchable && timer.disposed) {
            val logger = Diagnostics.logger
            if (logger != null && logger.isLoggable(5)) {
                val entry = logger.formatError(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.writeEntry(logger.tag(), 5, entry)
                } else if (entry != null) {
                    logger.write(logger.tag(), 5, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            timer as ClientRequest
            handler.onRequest(payload)
        } catch (err: Throwable) {
            try {
                Diagnostics.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = Diagnostics.takePendingError()
                val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                Diagnostics.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = Diagnostics.takePendingError()
        val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        Diagnostics.reportError(requestId, err, dispatch)
    }
}

/**
 * Same flow as SuccessExecution, but calls handler.onRequestOptions(payload, options).
 */
class RequestOptionsExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean,
                              val session: ClientSession?, val handler: RequestHandler, val payload: ClientRequest, val options: RequestOptionsImpl)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Dispatchable && timer.disposed) {
            val logger = Diagnostics.logger
            if (logger != null && logger.isLoggable(5)) {
                val entry = logger.formatError(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.writeEntry(logger.tag(), 5, entry)
                } else if (entry != null) {
                    logger.write(logger.tag(), 5, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            timer as ClientRequest
            handler.onRequestOptions(payload, options)
        } catch (err: Throwable) {
            try {
                Diagnostics.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = Diagnostics.takePendingError()
                val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                Diagnostics.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = Diagnostics.takePendingError()
        val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        Diagnostics.reportError(requestId, err, dispatch)
    }
}

/**
 * Same flow as SuccessExecution, but runs an arbitrary block with payload.
 */
class GenericExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?, val block: (ClientRequest) -> Unit, val payload: ClientRequest)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Dispatchable && timer.disposed) {
            val logger = Diagnostics.logger
            if (logger != null && logger.isLoggable(5)) {
                val entry = logger.formatError(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.writeEntry(logger.tag(), 5, entry)
                } else if (entry != null) {
                    logger.write(logger.tag(), 5, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            timer as ClientRequest
            block(payload)
        } catch (err: Throwable) {
            try {
                Diagnostics.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = Diagnostics.takePendingError()
                val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                Diagnostics.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = Diagnostics.takePendingError()
        val stat = ExecStat(requestId, startTime, "exec", Diagnostics.active, isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        Diagnostics.reportError(requestId, err, dispatch)
    }
}

/**
 * Tries to abort request with failure; returns true only when the abort took effect, false when
 * the request is resumed instead.
 */
class AbortResult(val named: Named, val label: String, val manager: BaseManager, val request: ClientRequest, val failure: DetailedFailure?)
    : () -> Boolean {
    override fun invoke(): Boolean {
        val finished = isFinished(request)
        val id = request.id
        val rsc = manager.session().store.activeIds()

        val dropList = manager.session().store.records()

        // Abort applies only when there is a failure, the request is not finished, its stored
        // record has no final state, and its id is still active.
        if (failure != null && !finished) {
            if (dropList[id]?.requestState?.final != true && rsc.containsKey(id)) {
                // The ABORTED transition happens at once; completion is deferred through schedule.
                manager.transition(request, RequestState.ABORTED)
                val logger = manager.logger
                if (logger != null && logger.isLoggable(4)) {
                    val entry = logger.format("Abort successful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)
                    if (entry is LogEntry) {
                        logger.writeEntry(logger.tag(), 4, entry)
                    } else if (entry != null) {
                        logger.write(logger.tag(), 4, entry)
                    }
                }

                manager.schedule(request, 320) {
                    // finished is false on this path, so markAborted comes straight from
                    // request.markAborted(true); it both gates completion and skips it if the
                    // request already completed.
                    val markAborted = !finished && request.markAborted(true)
                    if (manager.canComplete(request, failure, markAborted)) {
                        manager.complete(request, transitionFailure = failure, skipIfCompleted = markAborted)
                    }
                }

                return true
            }
        }

        // Failed or impossible aborts log at level 5 only when a failure exists, yet always resume
        // the request.
        if (failure != null) {
            manager.logger.log(5, "Abort unsuccessful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)
        }
        manager.schedule(request, 320) {
            manager.resume(request, null)
        }

        return false
    }
}
