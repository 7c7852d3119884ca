package app.log

import java.io.Closeable
import java.io.Flushable

/**
 * A [LogSink] that passes every record to two underlying sinks, each one
 * filtered independently by the context built from its own [SinkOptions].
 *
 * A record whose priority is enabled for [first] goes to [first]; the same
 * record goes to [second] when its priority is enabled for [second].
 * Nested composites are flattened when iterating.
 */
class CompositeLogger(
    private val first: LogSink,
    private val second: LogSink
) : LogSink, Iterable<LogSink>, Flushable, Closeable {
  /**
   * Each filter is built once from the options as they are at construction; later changes to a
   * sink's options are not seen by this composite.
   */
  private val firstFilter = LogContexts.contextFor(first.options, null)
  private val secondFilter = LogContexts.contextFor(second.options, null)
  private val options: SinkOptions =
      MergedOptions(firstFilter, first.options, second.options)

  override fun getOptions(): SinkOptions = options

  override fun write(
      scope: LogScope,
      record: LogRecord,
      message: String,
      throwable: Throwable?,
      vararg args: Any?
  ) {
    // The two checks are independent, so a record can reach both sinks, one or neither; the first
    // sink is always written before the second.
    if (firstFilter.isEnabledAt(record.priority)) {
      first.write(scope, record, message, throwable, *args)
    }
    if (secondFilter.isEnabledAt(record.priority)) {
      second.write(scope, record, message, throwable, *args)
    }
  }

  /**
   * Sinks that are not Closeable are skipped; if the first close throws, the second sink is not
   * closed.
   */
  override fun close() {
    (first as? Closeable)?.close()
    (second as? Closeable)?.close()
  }

  override fun flush() {
    (first as? Flushable)?.flush()
    (second as? Flushable)?.flush()
  }

  /**
   * Looks the given type up in the first sink and falls back to the second
   * one when the first has none.
   */
  override fun <T : LogSink> get(type: Class<T>): T? =
      first.get(type) ?: second.get(type)

  /**
   * The list is built fresh on every call, so it reflects only leaf sinks, in depth-first order
   * with first before second.
   */
  override fun iterator(): Iterator<LogSink> {
    val result = ArrayList<LogSink>()
    Flattener.flatten(first, result)
    Flattener.flatten(second, result)
    return result.iterator()
  }

  override fun toString(): String = "$first+$second"

  /**
   * Flattens nested [CompositeLogger] trees into a flat list of leaf sinks.
   */
  private object Flattener {
    fun flatten(sink: LogSink, list: MutableList<LogSink>) = collect(sink, list)

    private fun collect(sink: LogSink, list: MutableList<LogSink>) {
      // Only the direct type is checked; a CompositeLogger subclass is flattened the same way.
      if (sink is CompositeLogger) {
        collect(sink.first, list)
        collect(sink.second, list)
      } else {
        list.add(sink)
      }
    }
  }
}
