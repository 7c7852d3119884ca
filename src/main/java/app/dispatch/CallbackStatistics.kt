/*
 * Collects timing statistics for one named callback. Each record() call folds a CallbackRecord's
 * time into the count, sum, average, minimum and maximum, notes the id of the thread it ran on,
 * and counts a warning for slow, failed or unexpected-thread calls. Individual records are kept
 * only when a request key is given. freeze() stops further accumulation; after that, buildExtras
 * caches its map and JSON output reuses one lazily built string. toOutput dispatches on the
 * delegated output type to the FORMATTER helpers, which all write the same field set into an
 * OutputBuilder.
 */
package app.dispatch

import android.os.PersistableBundle
import android.util.Log
import app.log.json.ForwardingLogger
import app.log.ExtrasProvider
import app.log.LogRecord
import app.log.LogScope
import app.util.Named
import app.util.describeNamed
import app.ipc.dispatch.RequestKey
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.meta.CallbackStats
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentSkipListSet

class CallbackStatistics(
        override val name: String,
        override val limit: Long,
        val requestId: RequestKey?,
        private val log: ForwardingLogger?): CallbackStats, Expandable, Named, ExtrasProvider {

    override val count: Int get() = _count
    override val warn: Int get() = _warn.toInt()

    private var final: Boolean = false
    private var cache: Map<String, Any?>? = null

    /**
     * Records are kept only when a request key exists; without one, iterator() yields nothing and
     * the "callbacks" field is written as null.
     */
    private val invocations: ConcurrentLinkedDeque<CallbackRecord>? = if (null == requestId) null else ConcurrentLinkedDeque<CallbackRecord>()
    private val threadIds = ConcurrentSkipListSet<Long>()
    override val threads: Set<Long> = threadIds
    private val source: String = requestId?.baseName ?: "N/A"
    /**
     * The -1 values mark "no data yet"; the first record overwrites all four through the _count ==
     * 1 branches.
     */
    override var min: Long = -1L; private set
    override var max: Long = -1L; private set
    override var sum: Long = -1L; private set
    override var avg: Double = -1.0; private set
    private var _count: Int = 0
    private var _warn: Int = 0

    /**
     * Synchronized so that concurrent records cannot interleave their updates to the counters.
     * Once frozen, the record is returned untouched and is not counted. The same record is always
     * returned, so a call can be chained.
     */
    @Synchronized
    fun record(record: CallbackRecord): CallbackRecord {
        if (final) return record
        invocations?.add(record)
        threadIds.add(record.thread.id)
        val value = record.time
        _count++
        sum = if (_count == 1) value else sum + value
        // Example: times 10 and 30 give sum 40, avg 20.0, min 10 and max 30.
        avg = sum / _count.toDouble()
        min = if (_count == 1) value else min.coerceAtMost(value)
        max = if (_count == 1) value else max.coerceAtLeast(value)
        var logged = false
        // Only a time strictly above the limit sets warnOverride; a time equal to the limit does
        // not warn.
        if (value > limit) {
            record.warnOverride = true
            logged = true
        }
        // A throwable or an unexpected thread counts as a warning without setting warnOverride.
        // Each record adds at most one to _warn.
        if (!logged && (record.throwable != null || record.thread.unexpected)) {
            logged = true
        }
        if (logged) {
            _warn++
            if (log != null && log.isEnabledAt(Log.WARN)) {
                log.atTag(log.tag, Log.WARN,
                    log.logEntry("POS callback %s took %dms on '%s': %s -> %s", name, value, record.thread.name, record, this@CallbackStatistics)
                )
            }
        }
        return record
    }

    override fun <T> convertResult(result: OutputBuilder<T>, maxLines: Int?): OutputBuilder<T> =
            result.fillRecord(this, maxLines)

    override fun buildExtras(caller: LogScope, withScope: LogRecord): Map<String, Any?> = let {
        val value = cache
        val immutable = immutable()
        // The cached map is reused only after freeze(); before that, a fresh map is built on every
        // call because the values can still change.
        if (value != null && immutable) {
            value
        } else {
            val res= mapOf(
                "callback-$name-count" to count,
                "callback-$name-min" to min,
                "callback-$name-avg" to avg,
                "callback-$name-max" to max,
                "callback-$name-sum" to sum,
                "callback-$name-limit" to limit,
                "callback-$name-warn" to warn,
                "callback-$name-threads" to threads,
                "callback-$name-request-id" to requestId
            )
            if (immutable) {
                cache = res
            }
            res
        }
    }

    override fun immutable(): Boolean = final

    fun freeze(): CallbackStats {
        final = true
        return this
    }

    override fun iterator(): Iterator<CallbackRecord> = invocations?.iterator() ?: emptyList<CallbackRecord>().iterator()

    companion object FORMATTER {

        // Example: a frozen "exec" with key "r1", 1 warning in 3 calls and times 10, 20 and 30
        // gives "r1:exec=1/3:10<=20.0<=30<=60". An unfrozen one shows "exec*".
        private fun summarize(stats: CallbackStatistics) =
                (if (null == stats.requestId) "" else "${stats.requestId}:") + (if (stats.final) stats.name else "${stats.name}*")  + "=${stats.warn}/${stats.count}:${stats.min}<=${stats.avg}<=${stats.max}<=${stats.sum}"

        // Fields are appended in a fixed order. "main" is written only when the thread set
        // contains MainThreadHandler.threadId, and "final" only once frozen.
        private fun <T> OutputBuilder<T>.fillRecord(stats: CallbackStatistics, limit: Int? = null) = this
                .append("name", stats.name)
                .append("count", stats.count)
                .append("min", stats.min)
                .append("max", stats.max)
                .append("avg", stats.avg)
                .append("sum", stats.sum)
                .append("warn", stats.warn)
                .append("limit", stats.limit)
                .append("threads", stats.threads)
                .appendIf("main", MainThreadHandler.threadId) { stats.threads.contains(it) }
                .append("requestId", stats.requestId)
                .append("callbacks", stats.invocations)
                .appendIf("final", stats.final) { it }

        private fun bundle(stats: CallbackStatistics, outputType: OutputType<PersistableBundle>) = BundleOutput(outputType).fillRecord(stats).build()
        private fun csv(stats: CallbackStatistics, outputType: OutputType<String>, maxLines: Int?) = CsvWriter(outputType, maxLines).fillRecord(stats, maxLines).build()
        private fun text(stats: CallbackStatistics, outputType: OutputType<String>): String = JsonOutput(outputType).fillRecord(stats).build()

        private fun logLine(stats: CallbackStatistics) =
                stats.describeNamed(if (stats.final) stats.name else "${stats.name}*", stats.requestId, "${stats.warn}/${stats.count}", "${stats.min}<=${stats.avg}<=${stats.max}<=${stats.sum}", stats.limit, stats.threads, stats.invocations, override = stats.warn > 0)
    }

    /**
     * Built on first access and reused after that, including by toString().
     */
    private val logLine by lazy(LazyThreadSafetyMode.PUBLICATION) { FORMATTER.logLine(this) }
    private val jsonText by lazy(LazyThreadSafetyMode.PUBLICATION) { FORMATTER.text(this, OutputTypes.JSON) }

    override fun <T> toOutput(outputType: OutputType<T>, maxLines: Int?, pad: Int?, extra: String?): T = outputType.delegate().let { output ->
        @Suppress("BooleanLiteralArgument")
        when (output){
            OutputTypes.STRING -> logLine
            OutputTypes.SHORT_STRING -> FORMATTER.summarize(this)
            OutputTypes.JSON -> {
                // The shared JSON string is used only when frozen and when the type is not
                // localised; otherwise the text is rebuilt with the caller's own output type.
                if (final && (outputType !is LocalisedOutputType<*>)) {
                    jsonText
                } else {
                    FORMATTER.text(this, outputType as OutputType<String>)
                }
            }
            OutputTypes.CSV -> FORMATTER.csv(this, outputType as OutputType<String>, maxLines)
            OutputTypes.BUNDLE -> FORMATTER.bundle(this, outputType as OutputType<PersistableBundle>)
            else -> OutputRenderer.convert(outputType, this, maxLines, pad, extra)
        } as T
    }

    override fun toString() = toOutput(OutputTypes.STRING)
}
