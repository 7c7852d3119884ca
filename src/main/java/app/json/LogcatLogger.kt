package app.json

import android.util.Log
import app.log.LogContexts
import app.log.SinkOptions
import app.log.LogRecord
import app.log.LogScope
import app.log.LogSink
import app.log2.LogFormat
import java.util.Date

/**
 * A [LogSink] that forwards records to Android's [Log] facility (Logcat),
 * with no file output or JSON envelope.
 *
 * The tag is [LogRecord.methodName] when [SinkOptions.isUseTag] is set,
 * otherwise [LogRecord.className]. When [SinkOptions.isShowThread] is set,
 * the record's payload and thread prefix the message.
 */
open class LogcatLogger(
  private val options: SinkOptions
) : LogSink {
  override fun getOptions(): SinkOptions = options

  /**
   * Lazy, so the context is only built the first time toString is called.
   */
  private val description by lazy { "LogCatDelegate[${LogContexts.contextFor(options, null).name}]" }
  private fun describe() = description

  open fun formatTag(scope: LogScope, record: LogRecord, vararg args: Any?): String {
    // The tag choice depends only on isUseTag; the scope and args are accepted so subclasses can
    // use them.
    val t = if (options.isUseTag) record.methodName
    else record.className
    return t
  }

  override fun write(
    scope: LogScope,
    record: LogRecord,
    message: String,
    throwable: Throwable?,
    vararg args: Any?
  ) {
    Log.println(
      record.priority,
      formatTag(scope, record, *args),
      formatMessage(scope, record, message, throwable, *args)
    )
  }

  open fun formatMessage(
    scope: LogScope,
    record: LogRecord,
    message: String,
    throwable: Throwable?,
    vararg args: Any?
  ): String {
    // Prefix is empty unless thread display is on or the record has an elapsed time.
    var d = ""
    if (options.isShowThread) {
      // The payload is followed by a space only when present, so a missing payload leaves no
      // leading blank.
      if (record.payload != null) d = "${record.payload}".plus(' ')
      d += "${record.thread}"
      if (record.elapsed != null) {
        // The shared date format is locked because formatter instances are not thread-safe.
        d += " ~${synchronized(LogFormat.getDateFormat()) { LogFormat.getDateFormat().format(Date(record.elapsed)) }}"
      }
      // The separator is a literal backslash followed by a space.
      d += "\\ "
    } else if (record.elapsed != null) {
      // Without thread display only the elapsed time is shown, using the same separator.
      d += "~${synchronized(LogFormat.getDateFormat()) { LogFormat.getDateFormat().format(Date(record.elapsed)) }}\\ "
    }
    return "${d}$message"
  }

  override fun toString(): String = describe()
}
