package app.json

import android.app.Application
import app.log.ExtrasProvider
import app.log.LogContexts
import app.log.SinkOptions
import app.log.LogRecord
import app.log.LogScope
import app.log.LogSink
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.Flushable
import java.io.FilenameFilter
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Deque
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

/**
 * A [LogSink] that writes JSON-formatted log entries to a file, by default in
 * the application's "no-backup" files directory.
 *
 * Entry points:
 *   - [write] enqueues a [ContextualException]; a dedicated writer thread
 *     drains the queue and serializes entries as JSON lines. When the queue
 *     size reaches `queueLimit` or an entry at the lowest level of the range
 *     is enqueued, it signals the writer thread to wake up through the
 *     [lock] and [wakeup] condition that [writeLoop] waits on.
 *   - [flush] wakes the writer thread; [close] stops the thread and writes
 *     any remaining queued entries.
 *
 * Files older than `abs(retentionMillis)` are pruned when the writer thread
 * starts (see [writeLoop]).
 */
open class FileLogger(
  private val application: Application,
  delegate: SinkOptions
) : LogSink, Flushable, Closeable {
  /** Text returned by [toString]. */
  private val description by lazy { "FileLogDelegate[${LogContexts.contextFor(delegate, null).name}; $path]" }

  /**
   * Options that are already FileLogOptions are used as they are; anything else is wrapped with
   * the default file tunables.
   */
  private val options: FileLogOptions = when (delegate) {
    is FileLogOptions -> delegate
    else -> FileLogOptions(delegate = delegate)
  }

  final override fun getOptions(): FileLogOptions = options

  /**
   * The concurrent deque lets callers enqueue without taking the lock the writer thread waits on.
   */
  private val queue: Deque<ContextualException> = ConcurrentLinkedDeque()
  private val lock = ReentrantLock()
  private val wakeup: Condition = lock.newCondition()

  /** Directory where log files are stored. */
  val directory: File = this.options.directory
    ?: File(FileNames.getLogDirectory(application))
  /** Prefix used for log file names. */
  val filePrefix: String = FileNames.getFilePrefix(application, options.prefix)
  /**
   * The date in the name is taken once here, so a long-running logger keeps writing one file past
   * midnight.
   */
  private val fileName = FileNames.buildFileName(application, options.prefix)
  private var writer: BufferedWriter? = null
  @Volatile private var writerThread: Thread? = null
  /** Full path of the log file. */
  private val path: String

  init {
    // mkdir creates only the last level; a missing parent makes the file open fail and is caught
    // below.
    if (!directory.exists()) {
      directory.mkdir()
    }
    val file = File(directory, fileName)
    // Path stays "-" when opening the file or starting the thread fails, which also leaves write a
    // no-op.
    var path0 = "-"
    try {
      writer = BufferedWriter(
        OutputStreamWriter(
          FileOutputStream(file, this.options.append),
          Charsets.UTF_8
        ), 8192
      )
      // The thread is assigned before start so writeLoop sees a non-null writerThread in its loop
      // condition.
      writerThread =
        Thread(Runnable { writeLoop() }, "file-delegate:" + (options.prefix ?: "trace"))
      writerThread?.start()
      path0 = file.absolutePath
    } catch (e: Exception) {
    }
    path = path0
  }

  /**
   * Prunes log files from [directory] whose names start with the file prefix
   * and that were last modified before [minCleanup]. Called once when the
   * writer thread starts.
   *
   * @param minCleanup cutoff timestamp (epoch millis); files with a
   *   `lastModified` older than this will be deleted.
   * @return pair of (matchingFiles, totalDeleted), or `(-1, n)` on error.
   */
  private fun pruneOldFiles(minCleanup: Long): Pair<Int, Int> {
    // Recomputed with the same inputs as filePrefix, so it matches the names this logger creates.
    val prefix = FileNames.getFilePrefix(application, options.prefix)
    var deleted = 0
    try {
      // A null listing, such as when the directory is missing, counts as nothing matched rather
      // than an error.
      val files = directory.listFiles(OldLogFilter(prefix, minCleanup)) ?: return Pair(0, 0)
      for (f in files)
        if (f.delete()) deleted++
      return Pair(files.size, deleted)
    } catch (e: Exception) {
    }
    // An exception reports -1 matches but still returns how many files were deleted before it.
    return Pair(-1, deleted)
  }

  /**
   * Writes one entry from the queue. Returns true when the queue was empty.
   */
  private fun writeNextEntry(): Boolean {
    var serr: Boolean
    // Entries are taken oldest first, the same order write adds them at the tail.
    val exc = queue.pollFirst()
    if (exc == null) {
      serr = true
    } else {
      serr = false
      try {
        writer?.let { w ->
          val content: String
          // Raw mode writes the message followed only by a newline, with no escaping.
          if (options.raw) {
            w.write(exc.message)
            content = "\n"
          } else {
            val r = exc.record
            w.write("{\"sequence\":")
            // The "sequence" field holds the record's call depth.
            w.write(r.callDepth.toString())
            w.write(",\"deviceTime\":\"")
            w.write(FileNames.formatTimestamp(r.timestamp))
            w.write("\",\"localTime\":\"")
            w.write(Date(r.timestamp).toString())
            w.write("\",\"deviceTimeZone\":")
            // The zone id is escaped because it is written as a JSON string.
            w.writeString(TimeZone.getDefault().id)
            w.write(",")
            if (r.elapsed != null) {
              w.write("\"synchronizedTime\":\"")
              w.write(FileNames.formatTimestamp(r.elapsed))
              w.write("\",")
            }
            w.write("\"root\":\"")
            w.write(r.className)
            w.write("\",")
            // The tag and thread fields are both written only when isUseTag is set.
            if (options.isUseTag) {
              w.write("\"tag\":\"")
              w.write(r.methodName)
              w.write("\",\"thread\":\"")
              w.write(r.thread)
              w.write("\",")
            }
            w.write("\"level\":\"")
            w.write(options.levels.formatLevel(r.priority, false).toString())
            w.write("\"")

            val v = exc.message
            var doJson = false
            val tr = exc.throwable
            // A message that looks like a JSON object is written unquoted inside "values", and
            // "message" is left as an empty string.
            if (isJsonObject(v)) doJson = true
            w.write(",\"message\":")
            if (doJson) {
              w.write("\"\"")
            } else {
              w.writeString(v)
            }
            w.write(",\"values\":{")
            if (doJson) {
              w.write("\"message\":")
              w.write(v)
            }

            if (tr != null) {
              w.writeThrowable(tr, doJson)
              // Once anything has been written into "values", later fields need a leading comma.
              doJson = true
            }
            writeExtras(w, doJson, exc.logger, r, v, tr, exc.args, exc.context)
            content = "}}\n"
          }
          w.write(content)
          // Counting toward flushCount happens per entry; the loop also flushes whenever the queue
          // drains.
          if (++writesSinceFlush >= options.flushCount) {
            writesSinceFlush = 0
            try {
              w.flush()
            } catch (e: Exception) {
            }
          }
        }
      } catch (e: Exception) {
      }
    }
    return serr
  }

  private var writesSinceFlush = 0

  private fun writeLoop() {
    // Raises the priority of the writer thread itself, read from the field set before start.
    writerThread?.priority = Thread.MAX_PRIORITY
    // abs makes a negative retention behave like the same positive one, such as -1000 meaning 1000
    // ms.
    pruneOldFiles(System.currentTimeMillis() - abs(options.retentionMillis))
    // The loop ends when shutdown clears writerThread; a blocked wait can take up to 30 seconds to
    // notice.
    while (writerThread != null) {
      if (writeNextEntry()) {
        if (writesSinceFlush > 0) {
          try {
            writer?.flush()
          } catch (e: Exception) {
          }
          writesSinceFlush = 0
        }
        lock.lock()
        try {
          // The timeout means queued entries are still written within about 30 seconds even with
          // no signal.
          wakeup.await(30, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
        } finally {
          lock.unlock()
        }
      }
    }
  }

  private fun signalWriter() {
    val wt = writerThread
    // Signals are skipped once shutdown has cleared the thread or it has died.
    if (wt != null && wt.isAlive) {
      lock.lock()
      try {
        wakeup.signal()
      } finally {
        lock.unlock()
      }
    }
  }

  /**
   * Hook for subclasses to adjust the extras stored with a record.
   *
   * By default, returns [extras] unchanged.
   */
  open fun enrich(
    scope: LogScope,
    context: LogRecord,
    message: String,
    throwable: Throwable?,
    extras: MutableMap<String, Any?>?,
    args: Array<out Any?>
  ) = extras

  override fun write(
    scope: LogScope,
    context: LogRecord,
    message: String,
    throwable: Throwable?,
    vararg args: Any?
  ) {
    val wt = writerThread
    // Records are dropped silently when no writer thread is running.
    if (wt != null && wt.isAlive) {
      var extras = null as MutableMap<String, Any?>?
      for (arg in args) {
        if (arg is ExtrasProvider) {
          // A failing provider is ignored so one bad argument cannot stop the record from being
          // queued.
          val provided = try {
            arg.buildExtras(scope, context)
          } catch (_: Throwable) {
            null
          }

          if (!provided.isNullOrEmpty()) {
            if (extras == null) {
              // The map is created only when some provider returns entries, so records without
              // extras carry null.
              extras = LinkedHashMap(4)
            }
            // Later providers overwrite earlier keys that are equal.
            extras.putAll(provided)
          }
        }
      }
      val enriched = enrich(scope, context, message, throwable, extras, args)
      queue.offerLast(ContextualException(
        scope,
        context,
        message,
        throwable,
        args,
        enriched
      ))
      val logLevel = context.priority
      // A record at the lowest level of the range, or a queue reaching queueLimit, wakes the
      // writer at once; other records wait for the timeout.
      if (
        logLevel == options.levels.min
        || queue.size >= options.queueLimit
      ) {
        signalWriter()
      }
    }
  }

  /**
   * Writes a JSON-escaped string into this writer.
   */
  fun BufferedWriter.writeString(s: String, length: Int? = null) {
    this.write('"'.toString())
    var start = 0
    val n = length ?: s.length
    for (index in 0 until n) {
      val c = s[index]
      val t = when {
        // ASCII characters without an escape entry are left in place, to be copied in one run with
        // their neighbours.
        c.code < 0x80 -> JsonFormats.getEscapes()[c.code] ?: continue
        // U+2028 and U+2029 are escaped since they are valid JSON but break line-based readers.
        c == '\u2028' -> "\\u2028"
        c == '\u2029' -> "\\u2029"
        else -> continue
      }
      // Copies the unescaped run before the current character in one call.
      if (start < index) {
        this.write(s, start, index - start)
      }
      this.write(t)
      start = index + 1
    }
    if (start < n) {
      this.write(s, start, n - start)
    }
    this.write('"'.toString())
  }

  /**
   * Writes a JSON representation of the throwable into this writer.
   */
  fun BufferedWriter.writeThrowable(
    w: Throwable,
    commaFlag: Boolean,
    field: String = "exception"
  ) {
    if (commaFlag) this.write(",")
    this.write("\"")
    this.write(field)
    this.write("\":{\"type\":\"")
    this.write(w.javaClass.name)
    this.write("\"")
    val m = w.message
    if (m != null) {
      this.write(",\"message\":")
      this.writeString(m)
    }
    this.write(",\"trace\":[")
    var t = 0
    for (o in w.stackTrace) {
      // Frames are written unescaped, so a quote or backslash in a frame ends up verbatim.
      if (t++ > 0) this.write(",")
      this.write("\"")
      this.write(o.toString())
      this.write("\"")
    }
    this.write("]")
    val e = w.cause
    if (e != null) {
      // Causes nest inside the current object under "cause"; a cyclic cause chain would recurse
      // without end.
      writeThrowable(e, true, "cause")
    }
    this.write("}")
  }

  /**
   * Writes JSON representation of delegate values into this writer.
   */
  open fun writeExtras(
    writer: BufferedWriter,
    commaFlag: Boolean,
    scope: LogScope,
    cxt: LogRecord,
    message: String,
    throwable: Throwable?,
    args: Array<out Any?>,
    context: Map<String, Any?>?
  ): Boolean {
    var doComma = commaFlag
    if (context != null) for ((k0, value) in context) {
      var doField = false
      val field = k0
      if (value != null) {
        doField = true
        val o = value

        writer.write(if (doComma) ",\"" else "\"")
        writer.write(field)
        writer.write("\":")

        // Numbers, booleans and object-like strings are written as-is; everything else is written
        // as an escaped string.
        if (o is Number || o is Boolean || isJsonObject(o)) writer.write(o.toString())
        else writer.writeString(o.toString())
        doComma = true
      }
      // Null values are skipped and do not change whether a comma is needed.
      doComma = doField || doComma
    }
    return doComma
  }

  /**
   * Loosely checks if an arbitrary object is a JSON object.
   */
  fun isJsonObject(o: Any?): Boolean {
    // Only the first and last characters are checked; "{x}" passes.
    return o is CharSequence && o.isNotEmpty() &&
            o[0] == '{' && o[o.length - 1] == '}'
  }

  fun shutdown(write: Boolean) {
    // Clearing the field stops writeLoop and makes new writes no-ops before the queue is drained.
    val wt = writerThread
    writerThread = null
    if (wt != null) {
      // Interrupting ends a pending wait at once; joining keeps the writer thread out of the
      // writer while it is drained and closed here.
      wt.interrupt()
      try {
        wt.join()
      } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
      }
    }
    if (write) {
      var empty = false
      while (!empty) {
        // The caller drains the queue on its own thread once the writer thread has finished.
        empty = writeNextEntry()
      }
    }
    try {
      // Closing also flushes the buffer; errors are swallowed and the writer is dropped either
      // way.
      writer?.close()
    } catch (e: Exception) {
    }
    writer = null
  }

  override fun close() {
    shutdown(true)
  }

  /**
   * Wakes the writer thread.
   */
  override fun flush() {
    signalWriter()
  }

  override fun toString() = describe()
  private fun describe() = description

  /**
   * Helpers for log file and directory names.
   */
  companion object FileNames {
    /**
     * Turns a long timestamp into a String.
     */
    private fun formatTimestamp(time: Long) = JsonFormats.getDateTimeFormat().format(Date(time))

    /**
     * Returns the full path of the log directory:
     * `application.noBackupFilesDir + '/' + prefix ?: "trace"`.
     */
    fun getLogDirectory(application: Application, prefix: String? = null): String =
      "${application.noBackupFilesDir}/${prefix ?: "trace"}"

    /**
     * Creates the log file name for this application:
     * the file prefix (see [getFilePrefix]) followed by the
     * current date and the ".log" extension.
     */
    private fun buildFileName(application: Application, prefix: String?): String =
      "${getFilePrefix(application, prefix)}${JsonFormats.getDateFormat().format(Date(System.currentTimeMillis()))}.log"

    /**
     * Returns the prefix part of the log file name (see [buildFileName]):
     * the package name with dots replaced by underscores, then the prefix
     * (or "trace"), each followed by an underscore.
     */
    fun getFilePrefix(application: Application, prefix: String?): String =
      "${application.packageName.replace(".", "_")}_${prefix ?: "trace"}_"
  }
  private class OldLogFilter(
    private val prefix: String,
    private val cutoff: Long
  ) : FilenameFilter {
    /**
     * Files with lastModified 0, meaning unknown or unreadable, are never deleted.
     */
    override fun accept(file: File, name: String): Boolean {
      if (name.startsWith(prefix)) {
        val f = File(file, name)
        val t = f.lastModified()
        if (t != 0L && t < cutoff) return true
      }
      return false
    }
  }
}
