package app.dispatch

import android.util.Log
import app.ipc.dispatch.RequestKey
import app.util.Named
import io.renbeza.client.Action
import io.renbeza.client.FailureHandler
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import java.util.function.Consumer

/**
 * Delivers a failure to the target request's own action and times the call. The three dispatch
 * classes below follow the same steps and differ only in what they call.
 */
class StateFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager, private val sub: ClientRequest?,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        // Only a Dispatchable that reports disposed stops the dispatch. Any other target, or a
        // null flag, goes ahead.
        val isDisposed = (target as? Dispatchable)?.disposed
        if (isDisposed == true) {
            Diagnostics.getLogInstance()?.let {
                if (it.isEnabledAt(Log.WARN)) it.w(
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        // The callback id stays in pendingChunks while the callback runs. It is removed once its
        // stat is recorded, on both the failing and the normal path.
        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as ClientRequest).action.onFailure(manager, sub, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                // The finally block still records the stat and clears the pending chunk even if
                // storing the error throws.
                Diagnostics.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = Diagnostics.takePendingError()
                // The same ExecStat goes to the request's timer and to the session's stats.
                val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                Diagnostics.reportError(callbackId, pendingError, resumed)
            }
            // Returning here keeps the stat from being recorded a second time by the code below.
            return
        }

        val (pendingError, resumed) = Diagnostics.takePendingError()
        val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)

        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        Diagnostics.reportError(callbackId, pendingError, resumed)
    }
}

class ActionFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Dispatchable)?.disposed
        if (isDisposed == true) {
            Diagnostics.getLogInstance()?.let {
                if (it.isEnabledAt(Log.WARN)) it.w(
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as Action).onFailure(manager, null, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                Diagnostics.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = Diagnostics.takePendingError()
                val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                Diagnostics.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = Diagnostics.takePendingError()
        val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        Diagnostics.reportError(callbackId, pendingError, resumed)
    }
}

class FailureHandlerDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Dispatchable)?.disposed
        if (isDisposed == true) {
            Diagnostics.getLogInstance()?.let {
                if (it.isEnabledAt(Log.WARN)) it.w(
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as FailureHandler).onFailure(manager, null, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                Diagnostics.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = Diagnostics.takePendingError()
                val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                Diagnostics.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = Diagnostics.takePendingError()
        val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        Diagnostics.reportError(callbackId, pendingError, resumed)
    }
}

class HandlerFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val handler: FailureHandler, private val manager: BaseManager,
    private val sub: ClientRequest?, private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Dispatchable)?.disposed
        if (isDisposed == true) {
            Diagnostics.getLogInstance()?.let {
                if (it.isEnabledAt(Log.WARN)) it.w(
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as ClientRequest)
            handler.onFailure(manager, sub, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                Diagnostics.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = Diagnostics.takePendingError()
                val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                Diagnostics.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = Diagnostics.takePendingError()
        val stat = ExecStat(callbackId, startedAt, "exec", Diagnostics.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        Diagnostics.reportError(callbackId, pendingError, resumed)
    }
}

class RequestLookup(
    private val named: Named, private val description: String, private val manager: BaseManager,
    private val key: RequestKey, private val strict: Boolean,
) : () -> Pair<ClientRequest?, Boolean> {

    /**
     * The Boolean says whether the caller should go on. A null request paired with true only means
     * that nothing live was found.
     */
    override fun invoke(): Pair<ClientRequest?, Boolean> {
        val store = manager.requestTable().getStore()
        // The exact name is tried before the base name. Strict lookups never fall back to the base
        // name.
        var request: ClientRequest? = store.requests[key.name]
        var existing: RequestRecord? = null

        if (request == null) {
            request = if (strict) null else store.requests[key.baseName]
        }
        if (request == null) {
            existing = store.records[key.name]
            if (existing == null) {
                existing = if (strict) null else store.records[key.baseName]
            }
            // A stored record past NOT_PROCESSED means the request already completed, so the
            // caller gets (null, false) and should drop it. With no live request and no record at
            // all, the result is (null, true).
            if (existing != null && existing.requestState > RequestState.NOT_PROCESSED) {
                manager.logger?.let { 
                    if (it.isEnabledAt(Log.INFO)) it.i("Already completed, ignoring: %s", existing) 
                }                
                return Pair(null, false)
            }
        }
        return Pair(request, true)
    }
}

class StateTransition(
    private val named: Named, private val description: String, private val manager: BaseManager,
    private val request: ClientRequest, private val onFinal: Boolean, private val failure: DetailedFailure
) : () -> RequestRecord? {

    override fun invoke(): RequestRecord? {
        val state = request.state
        // A non-final request moves one step: CREATED becomes NOT_PROCESSED, and any other
        // non-final state becomes FAILED. The transition's result is returned.
        return if (!state.final) {
            manager.transition(request, if (state === RequestState.CREATED) RequestState.NOT_PROCESSED else RequestState.FAILED)
        } else {
            // An already final request is never transitioned. The failure is recorded only when
            // onFinal is set, and null is returned either way.
            if (onFinal) manager.recordFailure(request, failure)
            null
        }
    }
}

class RequestConsumerAdapter(
    private val consumer: Consumer<Request>
) : (Request) -> Unit {

    /**
     * Lets a Java Consumer be passed where a Kotlin function type is expected.
     */
    override fun invoke(request: Request) = consumer.accept(request)
}

class PendingRequestMatcher(
    private val request: ClientRequest
) : (RequestRecord, Int) -> Int {

    override fun invoke(record: RequestRecord, index: Int): Int {
        // Yields 1 or 0, so results can be summed into a count of records that share the request's
        // base name and whose state is at most COMPLETED.
        return if (record.source.baseName == request.requestKey.baseName && record.requestState <= RequestState.COMPLETED) 1 else 0
    }
}
