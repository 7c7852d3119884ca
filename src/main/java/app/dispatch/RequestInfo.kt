/*
 * Describes a request that has finished. The constructor takes the action type and request type
 * from the rule and stores the frozen snapshot of each of the three statistics sinks. The record
 * reaches logging through buildExtras, output conversion through toOutput and convertResult, and
 * text through toString. Each of these ends in the private Formatter companion, where withFields
 * appends one shared list of fields to a CSV, bundle or JSON builder. The only state that changes
 * later is the cancel check, which cancellable drops once it reports false.
 */
package app.dispatch

import android.os.PersistableBundle
import app.ipc.dispatch.RequestKey
import app.log.ExtrasProvider
import app.log.LogRecord
import app.log.LogScope
import app.util.Named
import app.util.ObjectStrings
import io.renbeza.client.Action
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.RequestState
import io.renbeza.client.meta.CallbackStats
import java.util.Date
import java.util.Objects
import kotlin.LazyThreadSafetyMode

/**
 * Contains information about a processed request.
 */
 class RequestInfo<A : Action<*>>(
    /** The request key. */
    val source: RequestKey,

    /** The request code */
    val requestCode: Long?,

    /** The timestamp of when the request was completed. */
    private val completedTime: Long,

    /** The duration of the request, if known. */
    val duration: Long?,

    /** The final state. */
    val state: RequestState,

    /** The action type or configuration the request represents. */
    controller: ActionRule<out A>,

    // ----- values that need to be frozen

    waitSink: CallbackStatistics,
    execSink: CallbackStatistics,
    respSink: CallbackStatistics,
    private var cancelCheck: ((RequestInfo<out A>) -> Boolean)?) : Output, Expandable, Named, ExtrasProvider {

    /** The action type. */
    private val actionClass = controller.actionType

    /* The request type. */
    val requestType = controller.key

    /**
     * Wait statistics.
     */
    val waitStats: CallbackStats = waitSink.freeze()

    /**
     * Execution statistics.
     */
    val execStats: CallbackStats = execSink.freeze()

    /**
     * Response statistics.
     */
    val respStats: CallbackStats = respSink.freeze()

    /** The request id. */
    val requestId = source.name

    /** The short name of the *request*. */
    private val requestName = source.baseName

    /** The action type. */
    val action: Class<out A>
        get() = actionClass

    /** The completion timestamp in millis. */
    val completed: Long
        get() = completedTime

    /** The completion date. */
    private val completedDate: Date by lazy(LazyThreadSafetyMode.PUBLICATION) { Date(completed) }

    /** The total duration in millis, or `null` if unknown. */
    val durationTotal: Long? get() = source.sequence?.let { completedTime - it.toLong() }

    /** `true` if the request is potentially cancellable, `false` if not or if unknown. */
    val cancellable: Boolean
        get() {
            // A null check means either that nothing was supplied or that an earlier read already
            // ruled cancelling out, and both cases report false.
            val f = cancelCheck ?: return false
            val r = f(this)
            // A false result is final: the check is cleared so later reads return false without
            // calling it again, while a true result keeps it for the next read.
            if (!r) {
                // not cancellable anymore, so the check is dropped
                cancelCheck = null
            }
            return r
        }

    override val name: String
        get() = requestName

    /**
     * The map is built on first use without locking and then reused for every log record. For
     * example, a key sequence of 1000 and a completion time of 1500 give a request-total of 500,
     * and a key with no sequence gives null.
     */
    private val valuesLazy: Map<String, Any?> by lazy(LazyThreadSafetyMode.NONE) {
        mapOf(
            "request-id" to source, "request-type" to requestType, "request-state" to state,
            "request-duration" to duration, "request-total" to durationTotal)
    }

    /**
     * Scope and record are ignored, so every call returns the same cached map.
     */
    override fun buildExtras(scope: LogScope, record: LogRecord): Map<String, Any?> = valuesLazy

    /**
     * Appends the fields of this request to [builder].
     */
    override fun <T : Any> convertResult(builder: OutputBuilder<T>, level: Int?): OutputBuilder<T> {
        return withFields(builder, this, level)
    }

    override fun <T : Any> toOutput(type: OutputType<T>, level: Int?, flags: Int?, prefix: String?): T? {

        // The delegated type only picks the branch; the formatters and the fallback renderer still
        // receive the type exactly as passed in.
        val type2 = type.delegate()

        val res = when (type2) {
            OutputTypes.STRING -> Formatter.processedLine(this)
            OutputTypes.SHORT_STRING -> Formatter.shortString(this)
            OutputTypes.JSON -> Formatter.jsonOutput(this, type as OutputType<String>)
            // CSV is the only built-in format that passes the level on, since the JSON and bundle
            // paths call withFields with a null level.
            OutputTypes.CSV -> Formatter.csvOutput(this, type as OutputType<String>, level)
            OutputTypes.BUNDLE -> Formatter.bundleOutput(this, type as OutputType<PersistableBundle>)
            else -> OutputRenderer.convert(type, this, level, flags, prefix)
        }
        // Each branch returns the value its output type produces, and T is trusted to match it
        // because the cast is not checked.
        @Suppress("UNCHECKED_CAST")
        return res as T?
    }

    override fun toString() = Formatter.processedLine(this)

    /**
     * Two records are equal on request id, request code, state, completion time and action class,
     * while statistics, duration and the cancel check are not compared.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is RequestInfo<*> ->
                when {
                    other === this -> true
                    else -> requestId == other.requestId && requestCode == other.requestCode && state == other.state
                            && completed == other.completed && action == other.action
                }
            else -> false
        }
    }

    /**
     * The same five values are hashed, so equal records share a hash code.
     */
    override fun hashCode() = Objects.hash(completed, requestCode, requestId, state, action)!!

    // ----- helpers -----

    private companion object Formatter {

        /**
         * Each statistics block is appended only when its count is above zero. Cancellable is
         * written only when true and is null otherwise, and reading it may call the cancel check
         * and drop it.
         */
        fun <T : Any> withFields(builder: OutputBuilder<T>, info: RequestInfo<*>, level: Int?): OutputBuilder<T> =
            builder
                .append("requestId", info.requestId)
                .append("requestCode", info.requestCode, quote = false)
                .append("completed", info.completedDate)
                .append("duration", info.duration)
                .append("durationTotal", info.durationTotal)
                .appendIf("waitStats", info.waitStats) { s -> s.count > 0 }
                .appendIf("execStats", info.execStats) { s -> s.count > 0 }
                .appendIf("respStats", info.respStats) { s -> s.count > 0 }
                .append("state", info.state)
                .append("action", info.action)
                .append("cancellable", if (info.cancellable) true else null, quote = false)

        /**
         * A request with id "r7" in state FAILED gives "r7:FAILED".
         */
        fun shortString(info: RequestInfo<*>): String = "${info.requestId}:${info.state}"

        /**
         * The last argument is true only for final states other than SUCCEEDED.
         */
        fun processedLine(info: RequestInfo<*>): String =
            ObjectStrings.describeNamed(info, "Processed", arrayOf(
                    null, info.requestCode, info.requestId, info.state, info.duration,
                    info.waitStats, info.execStats),
                    info.state.final && info.state != RequestState.SUCCEEDED)

        fun csvOutput(info: RequestInfo<*>, type: OutputType<String>, level: Int?): String =
            withFields(CsvWriter(type, level), info, level).build()

        fun bundleOutput(info: RequestInfo<*>, type: OutputType<PersistableBundle>): PersistableBundle =
            withFields(BundleOutput(type), info, null).build()

        fun jsonOutput(info: RequestInfo<*>, type: OutputType<String>) : String =
            withFields(JsonOutput(type), info, null).build()
    }

}
