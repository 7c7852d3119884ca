/*
 * Runs dispatch callbacks on a handler's thread and tracks, per thread, which handler and id are
 * being dispatched and any error held back for later. dispatch posts the work, records wait stats
 * and warns about callbacks on an unexpected thread. It then sets the thread-locals around the
 * call and clears them afterwards. An error stored during the call with setPendingError is taken
 * and thrown once the call returns or fails. postToNamedThread uses the current handler and
 * runCallback the current id, so work started inside a dispatch follows on from it.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log.Logger2
import app.util.Named
import app.util.postIfNeeded
import app.util.runWithName
import app.util.describeDefault
import kotlin.Pair

internal object DispatchSupport {


    private val currentHandler = ThreadLocal<Handler?>()
    private val currentId = ThreadLocal<Int?>()
    /**
     * Returned when nothing is pending, so callers can always destructure the result.
     */
    private val noError = null to false
    private val pendingError = ThreadLocal<Pair<Throwable?, Boolean>?>()

    fun findLog(): Logger2? = null

    private fun findClient() = ClientRegistry.peekClient()

    fun isResumedStatic() = findClient()?.clientManager?.resumed == true

    /**
     * A ClientSession counts as its own thread when isIdle is true. Any other handler counts when
     * its looper is this thread's looper, and a null handler counts only when this thread has no
     * looper.
     */
    private fun Handler?.isOnHandlerThread() = if (this is ClientSession) {
        isIdle
    } else {
        this?.looper == Looper.myLooper()
    }

    /**
     * A pair with a null throwable clears the slot instead of storing it, so takePendingError then
     * yields noError.
     */
    fun setPendingError(throwable: Pair<Throwable?, Boolean>) {
        if (throwable.first == null) {
            pendingError.remove()
        } else {
            pendingError.set(throwable)
        }
    }

    /**
     * Removes what it returns, so each stored error is raised at most once.
     */
    fun takePendingError(): Pair<Throwable?, Boolean> {
        return pendingError.get()?.also { pendingError.remove() } ?: noError
    }

    /**
     * Throws throwable itself when it is non-null, after an optional warning; null does nothing.
     */
    fun reportError(id: Int, throwable: Throwable?, report: Boolean) {
        if (throwable != null) {
            val log = findLog()
            if (log != null && report && log.isEnabledAt(Log.WARN)) {
                val entry = log.logEntry("Raising suppressed dispatch exception: %s -> %s", id, throwable)
                log.atPriority(Log.WARN, entry)
            }
            throw throwable
        }
    }

    fun dispatch(
        handler: Handler?,
        id: Int,
        request: ClientRequest? = null,
        function: () -> Unit

    ) {
        val tracer = handler as? ClientSession
        // Sampled before posting, so it reflects the session's state at the caller's time, not
        // when the block runs.
        val clientIdle = tracer?.isRunning == true
        val start = System.currentTimeMillis()
        handler.postIfNeeded {
            // Evaluated inside the posted block, where the work actually runs.
            val isDispatched = !handler.isOnHandlerThread()
            // Labels the run with the id, or id-requestId such as 7-42, and with the session name
            // or renbeza-thread, suffixed with "!" when isDispatched.
            runWithName("$id" + if (request != null) "-${request.id}" else "", "${tracer?.name ?: "renbeza-thread"}${if (isDispatched) "!" else ""}"
                ) {
                    val stat = CallbackRecord(id, start, "wait", resumed = isResumedStatic(), unexpected = isDispatched)

                    val log = findLog()
                    if (log != null && !clientIdle && isDispatched && log.isEnabledAt(Log.WARN)) {
                        val callback = "$handler - ${Thread.currentThread().name}".let { ctx ->
                            ctx + ": " + CallbackCodes.INSTANCE.describeCallback(id, true)
                        }
                        log.atPriority(
                            5,
                            log.logEntry(IllegalStateException(callback), "Dispatch callback on unexpected thread: %s", callback)
                        )
                    }

                    request?.waitTimer?.record(stat)
                    tracer?.waitStats?.record(stat)

                // Set only for the duration of the call, so dispatchingId and dispatchingHandler
                // report this dispatch to code running inside function.
                currentHandler.set(handler)
                currentId.set(id)
                try {
                    function()
                } catch (throwable: Throwable) {
                    currentHandler.remove()
                    currentId.remove()
                    val (suppressed, report) = takePendingError()
                    reportError(id, suppressed, report)
                    throw throwable
                }
                currentHandler.remove()
                currentId.remove()
                // After a normal return, a stored error is still raised here, so an error kept
                // back with setPendingError during the call surfaces at the end of the dispatch.
                val (suppressed, report) = takePendingError()
                reportError(id, suppressed, report)

            }
        }
    }


    /**
     * Runs [function] right away when already on the thread of the current dispatching [handler] and returns null;
     * otherwise returns [handler] unchanged.
     */
    fun postToNamedThread(handler: Handler?, id: Int, request: ClientRequest?, function: () -> Unit): Handler? {
        // Comparing with dispatchingHandler means the function runs inline only from inside a
        // dispatch for this same handler. Outside a dispatch, dispatchingHandler is null and any
        // non-null handler is returned as is.
        if (handler != dispatchingHandler() || !handler.isOnHandlerThread()) {
            return handler
        }
        val thread = handler as? Named
        runWithName("$id" + if (request != null) "-${request.id}" else "", "${thread?.name ?: "renbeza-thread"}") {
            function()
        }
        return null
    }

    /** Runs [block], a callback into the caller's code, on the handler of [request]. */
    fun runCallback(request: ClientRequest, block: () -> Unit) =
        dispatch(request.handler, dispatchingId() ?: 0, request, block)

    fun dispatchingId(): Int? = currentId.get()

    fun dispatchingHandler(): Handler? = currentHandler.get()

    override fun toString(): String {
        val pending = pendingError.get()?.first
        return describeDefault(dispatchingHandler(), dispatchingId(), pending, override = pending != null)
    }


}
