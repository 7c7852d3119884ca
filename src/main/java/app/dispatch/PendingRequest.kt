package app.dispatch

import app.ipc.dispatch.RequestKey
import app.util.Disposable
import app.util.ObjectStrings
import io.renbeza.client.Action
import io.renbeza.client.RequestState
import java.util.Objects

/**
 * A pending request that can be scheduled for release, disposed and turned into a [RequestInfo].
 */
class PendingRequest<A : Action<*>>(
        /** The request key. */
        val source: RequestKey,

        /** The request code, if any. */
        val requestCode: Long?,

        /** The request state. */
        val state: RequestState,

        /** The duration, if known. */
        val duration: Long?,

        /** The action configuration. */
        val config: ActionRule<out A>,

        payload: Any?,

        /** Passed on as the wait statistics. */
        val waitTimer: CallbackStatistics,

        /** Passed on as the execution statistics. */
        val execTimer: CallbackStatistics,

        /** Passed on as the response statistics. */
        val respTimer: CallbackStatistics) : Disposable {

    /** The name of the request key. */
    val name = source.name

    /** The creation time in millis. */
    val startTime = System.currentTimeMillis()

    /** The type of this request. */
    val configType get() = config.key

    /** The data of this request; cleared when disposed. */
    var payload: Any? = payload
        /**
         * Only dispose writes this, setting it to null.
         */
        private set

    /** The registered observer, if any. */
    private var callback: ((Boolean?, Boolean?, Boolean?) -> Boolean)? = null

    /** The scheduled runnable, if any. */
    private var scheduledTask: Runnable? = null

    /** `true` if disposed. */
    override var disposed = false
        private set

    /**
     * The observer stays registered only if the tracker accepts it; otherwise nothing is scheduled
     * and the callback is kept but unregistered.
     */
    fun schedule(observer: (Boolean?, Boolean?, Boolean?) -> Boolean, tracker: ActivityTracker, delay: Long?) {

        callback = observer

        scheduledTask = if (tracker.addListener(observer)) {
            // The task checks scheduledTask when it runs; release clears it first, so a run after
            // release or dispose passes active as false.
            MainThreadHandler.postDelayed(delay, taskName = "rt:" + this.source) {
                // release once the delay has passed, unless already released or disposed
                this@PendingRequest.release(tracker, scheduledTask != null && !disposed)
            }
        } else null
    }

    /**
     * The disposed flag is set before release, so a task already queued sees it.
     */
    fun dispose(tracker: ActivityTracker, active: Boolean = false) {
        disposed = true
        payload = null
        release(tracker, active)
    }

    private fun release(tracker: ActivityTracker, active: Boolean) {
        // Each field is cleared before its removal call, so a second release does nothing.
        scheduledTask?.let { rn ->
            scheduledTask = null
            MainThreadHandler.removeCallbacks(rn)
        }

        callback?.let { c ->
            callback = null
            tracker.removeListener(c, active)
        }
    }

    /**
     * The start time is passed as the completion time.
     */
    fun toRequestInfo(cancelCheck: ((RequestInfo<out A>) -> Boolean)?): RequestInfo<A> {

        return RequestInfo(
                source, requestCode, startTime, duration, state, config,
                waitTimer, execTimer, respTimer, cancelCheck)
    }

    /**
     * Equality uses only key, type and state, not payload or timing.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is PendingRequest<*> ->
                when {
                    this === other -> true
                    else -> source == other.source && configType == other.configType && state == other.state
                }
            else -> false
        }
    }

    override fun hashCode() = Objects.hash(source, configType, state)

    /**
     * The flag is true for final non-success states, or a completed request whose payload is a
     * failure.
     */
    override fun toString(): String = ObjectStrings.describeDefault(this, arrayOf(
            state, requestCode, source, null, configType, startTime,
            if (callback != null) true else null),
            state.final && state != RequestState.SUCCEEDED || state == RequestState.COMPLETED && payload is DetailedFailure
    )
}
