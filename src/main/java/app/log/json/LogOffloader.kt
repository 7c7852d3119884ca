/*
 * Periodically reads lines from the file log sink's files, ordered by name, and sends them in
 * chunks through the client connector. It saves the current file name and line range to a
 * "progress" file in the log directory, so a later run resumes where the last one stopped. A
 * repeating handler calls resumeOffload, which loads saved progress, lists pending files and
 * starts the chain offloadPending, offloadFiles, offloadFile, offloadBatch. Each batch callback
 * saves the next range and re-enters that chain. finishOffload ends a run once transaction or
 * config processing starts or the session is disposed.
 */
package app.log.json

import io.renbeza.client.hasFailureCode
import android.os.TransactionTooLargeException
import android.util.Log
import app.dispatch.ClientImpl
import app.dispatch.DisposableSession
import app.dispatch.HandlerFactory
import a.a.a.a.connection.ClientConnector
import a.a.a.a.connection.Versions
import app.json.FileLogger
import app.json.LogCatOptions
import app.log.LogEntry
import app.log.Logger2
import app.log.SinkLookup
import app.util.describeDefault
import app.util.describeNamed
import app.util.Throwables
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Offloads log files periodically and remembers progress.
 */
internal class LogOffloader(private val owner: ClientImpl) : DisposableSession {

    /**
     * Last cursor loaded or saved; it caches progress, so loadProgress reads the progress file
     * only while this is null.
     */
    private var progress: LineCursor? = null
    /**
     * True while an offload chain is running; resumeOffload returns early while it is set, and
     * finishOffload clears it.
     */
    private var offloading = false
    private var isDisposed = false
    /**
     * Connection state captured when a run starts; finishOffload disconnects only when this was
     * false, then resets it to null.
     */
    private var pendingAck: Boolean? = null

    // Directory of the file log sink, if any
    private val logDir: File? by lazy(LazyThreadSafetyMode.NONE) {
        SinkLookup.sinkOf(owner.log2, FileLogger::class.java)?.directory
    }

    // File name prefix of the file log sink, if any
    private val logPrefix: String? by lazy(LazyThreadSafetyMode.NONE) {
        SinkLookup.sinkOf(owner.log2, FileLogger::class.java)?.filePrefix
    }

    private val log: Logger2 by lazy(LazyThreadSafetyMode.NONE) {
        owner.log2.withLevel(LogCatOptions.next())
    }

    /**
     * Runs the block every ten minutes on a dedicated handler; the block returns whether the
     * session is still active.
     */
    private val handler = RepeatingHandler.postRepeating(
        HandlerFactory.INSTANCE.createHandler("renbeza-log-offload", 1),
        10 * 60 * 1000L
    ) {
        val active = !disposed
        if (active) {

            // Offload when never updated or updated within the last ten minutes

            val last = owner.clientManager.sinceLastUpdate()
            val lastStart = owner.clientManager.elapsedSinceStart()

            // Also offloads when the client started under ten minutes ago; for example, last = 15
            // min and lastStart = 3 min still offloads.
            if (last == null
                || last < TimeUnit.MINUTES.toMillis(10)
                || lastStart != null && lastStart < TimeUnit.MINUTES.toMillis(10)
            ) {
                resumeOffload()
            }
        }
        active
    }

    private val scheduler by lazy(LazyThreadSafetyMode.NONE) {
        // The !! throws if the factory returns null, on first use from resumeOffload.
        ClientConnector.ConnectorFactory.getOrCreate(owner)!!
    }

    private fun loadProgress(): LineCursor? {

        progress?.also { return it }

        val dir = this.logDir ?: return null
        val it = File(dir, "progress")

        if (!it.isFile) {
            return null
        }

        return try {
            val lines = it.readLines()
            // The three lines written by saveProgress are file name, start line and end line; a
            // short or non-numeric file lands in the catch and counts as no progress.
            val line = LineCursor(lines[0], lines[1].toInt(), lines[2].toInt())
            this.progress = line
            return line
        } catch (e: Exception) {
            null
        }
    }

    private fun offloadFiles(files: MutableList<File>, last: LineCursor?): LineCursor? {

        // When close() on the previous cursor returns true and that cursor had advanced past
        // position 0, a debug entry records the finished file.
        if (last != null && last.close()) {

            var log = owner.log2
            if (log != null && last.position > 0 && log.isEnabledAt(Log.DEBUG)) {
                val entry: Any? = log.logEntry("Log file offloaded: %s = %d -> %s", last.source, last.position, this)
                if (entry is LogEntry) {
                    log.atTag(log.tag, Log.DEBUG, entry)
                } else if (entry != null) {
                    log.atTag(log.tag, Log.DEBUG, entry, *emptyArray<Any>())
                }
            }
        }

        val file = files.removeFirstOrNull() ?: return null
        // Reuse the saved cursor when it names this file, so its start and end carry over;
        // otherwise start a fresh cursor.
        val it = if (last == null || file.name != last.source) LineCursor(file.name) else last

        // Progress is persisted before any line is sent, so an interrupted run resumes at this
        // range.
        if (!saveProgress(it)) {
            log.atPriority(Log.WARN, "Cannot save progress for file: %s", this)
            return null
        }

        // Processing has priority
        if (isProcessing() || disposed) {
            return null
        }

        try {
            it.reader = BufferedReader(InputStreamReader(FileInputStream(file)))
        } catch (e: Exception) {
            return null
        }

        it.position = 0

        // True means the file ended before the saved start, so recurse to the next file; false
        // means lines are ready to read.
        return when (checkChunkAvailable(it)) {
            null -> null
            false -> it
            true -> offloadFiles(files, it)
        }
    }

    /**
     * Reads lines start..end inclusive into a chunk and sends it; an empty chunk means the file is
     * exhausted, and the next file is tried.
     */
    private fun offloadFile(it: LineCursor, files: MutableList<File>) {

        if (finishOffload(it)) {
            return
        }

        var eof = false
        val chunk = it.newList()

        try {

            var i = it.start

            // Reads at most end - start + 1 lines; for example, start 1 and end 200 reads 200
            // lines unless the file ends first.
            while (i <= it.end) {
                val line = it.reader?.readLine()
                if (line == null) {
                    eof = true
                    break
                }
                chunk.add(line)
                if (i++ == it.end) {
                    break
                }
            }
        } catch (e: Exception) {
            // A read error ends the run forcibly and closes the cursor.
            finishOffload(it, true)
            return
        }

        if (chunk.isEmpty()) {
            offloadPending(files, it)
            return
        }

        offloadBatch(chunk, null, eof, it, files)
    }

    /**
     * Saves progress details to file.
     */
    private fun saveProgress(it: LineCursor): Boolean {

        val dir = logDir ?: return false
        val file = File(dir, "progress")
        // Newline-separated triple in the order loadProgress parses.
        val data = "${it.source}\n${it.start}\n${it.end}"

        return try {
            file.writeText(data)
            this.progress = it
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns false, so the run continues, unless forced, processing or disposed; otherwise it
     * resets run state, closes the cursor and returns true.
     */
    private fun finishOffload(it: LineCursor?, force: Boolean = false): Boolean {

        if (!force && !isProcessing() && !disposed) {
            return false
        }

        // Disconnect only if the connector was unconnected when the run began and nothing is
        // processing now.
        val notify = pendingAck == false && !isProcessing()
        offloading = false
        pendingAck = null
        it?.close()

        if (notify) {
            scheduler.disconnect("offload done")
        }

        return true
    }

    /**
     * Sends q; r, when set, is the full chunk q was cut from, so the rest can be sent without
     * rereading the file.
     */
    private fun offloadBatch(q: List<String>, r: List<String>?, eof: Boolean, it: LineCursor, files: MutableList<File>) {

        if (finishOffload(it)) {
            return
        }

        // Picks the step after the callback: null retries a smaller batch, true moves to the next
        // file, false continues within this file.
        var acked: Boolean? = eof

        scheduler.connectOrBindAll(q) { ack, cause ->

            var zz: LineCursor? = null

            if (cause != null) {

                // Binder transaction overflow is detected anywhere in the cause chain.
                val big = Throwables.findCause(cause, TransactionTooLargeException::class.java)

                if (big != null) {

                    acked = null

                    if (q.size > 1) {

                        // Request too large, try again with half the chunk size
                        zz = it.split(count = q.size / 2)

                        log.atPriority(
                            5, "Cannot offload logs, too large, redo with half chunk size: %s -> %s: %s", cause.message, this, zz
                        )

                    } else {

                        // Skip this log statement, try whatever is left
                        zz = it.split(it.start + 1, 200)
                        // Skipping a single oversized line continues with the same file rather
                        // than the next one.
                        acked = false
                        log.atLevel(
                            6, cause, "Cannot offload log statement at line %d, skipping it: %s -> %s", it.start, this, zz
                        )
                    }

                } else if (!hasFailureCode(cause, 400)) {
                    // Failures carrying code 400 go unlogged; any failure that leaves zz null ends
                    // the run below.
                    log.atLevel(Log.ERROR, cause, "Cannot offload logs: %s", this)
                }

            } else if (ack == true) {

                // We know what the server has received already
                val i = q.size
                // Lines of r left after the acknowledged q, or 200 when reading fresh from the
                // file; for example, r of 200 and q of 100 gives j = 100.
                val j = if (r == null || r.isEmpty()) 200 else r.size - i
                zz = it.subRange(i, j)

            } else if (ack == false) {

                log.atPriority(Log.WARN, "Cannot offload logs, did not get ack: %s", this)

            } else { // Don't know what server has received yet
                log.atPriority(Log.WARN, "Offload logs unsupported: %s -> %s", scheduler.getCurrentConnection()?.protocol, this)
            }

            if (zz == null) {

                // No new cursor means failure or no ack; the run stops, and the next tick retries
                // from saved progress.
                finishOffload(it, true)

            } else if (!saveProgress(zz!!)) {

                finishOffload(it, true)
                log.atPriority(Log.ERROR, "Cannot save successful progress: %s", this)

            } else when (acked) {
                // Retry with the first zz.count lines of the full chunk, keeping that chunk as r.
                null -> offloadBatch((r ?: q).subList(0, zz!!.count), r ?: q, false, zz, files)
                true -> offloadPending(files, zz)
                // Without a buffered remainder, read the next range from the file; otherwise send
                // the part of r after q.
                false -> if (r == null || r.isEmpty()) offloadFile(zz, files) else offloadBatch(r.subList(q.size, r.size), null, false, zz, files)
            }
        }
    }

    private fun offloadPending(files: MutableList<File>, it: LineCursor?) {

        // Picks the next file's cursor; null means nothing is left, which ends the run.
        val next = offloadFiles(files, it)

        if (next != null) {
            offloading = true
            offloadFile(next, files)
        } else {
            finishOffload(it, true)
        }
    }

    private fun findPendingFiles(last: LineCursor?): MutableList<File>? {

        val dir = logDir ?: return null
        val prefix = logPrefix ?: return null

        if (!dir.exists()) return null

        // Only files whose names start with the sink prefix, sorted by name.
        var files: List<File>? = dir.listFiles()?.filter { it.isFile && it.name.startsWith(prefix) }
            ?.sortedWith(FileNameComparator())
        if (files.isNullOrEmpty()) return null
        if (last != null) {
            // Files before the one named in saved progress are dropped, so offloading resumes
            // there.
            val index = files.indexOfFirst { it.name == last.source }
            if (index > 0) {
                files = files.subList(index, files.lastIndex + 1)
                if (files.isEmpty()) files = null
            }
        }

        return files?.toMutableList()
    }

    /**
     * Skips the lines before the chunk start. Returns true if the file ended first,
     * false if the chunk can be read and null on error.
     */
    private fun checkChunkAvailable(it: LineCursor): Boolean? {

        if (it.start > 1) {

            try {
                for (i in 1 until it.start) {
                    it.reader?.readLine() ?: return true
                }
            } catch (e: Exception) {
                it.close()
                return null
            }
        }

        return false
    }

    /**
     * Public entry called by the repeating handler.
     */
    fun resumeOffload() {

        if (offloading) {
            return
        }

        // Offloading needs a supported connection version
        if (!Versions.isAtLeast(scheduler.getCurrentConnection(), Versions.getVersion3(), true)) {
            return
        }

        // Recorded so finishOffload knows whether this run opened the connection.
        pendingAck = scheduler.isConnected()
        val progress = loadProgress()
        val files = findPendingFiles(progress)

        if (files != null)
            offloadPending(files, progress)
    }

    /**
     * Stops the repeating handler and disposes the connector factory; in-flight callbacks then see
     * disposed and finishOffload ends the run.
     */
    override fun dispose(dispose: Boolean) {
        isDisposed = true
        (handler as Closeable).close()
        ClientConnector.ConnectorFactory.dispose()
    }

    /**
     * Also true once the owning client is disposed.
     */
    override val disposed: Boolean
        get() = isDisposed || owner.isDisposed

    /**
     * Offloading yields while transactions or configuration are being processed.
     */
    private fun isProcessing() = owner.transactionManager.processing || owner.configManager.processing

    override fun toString() = describeDefault(progress, offloading)

    class FileNameComparator : Comparator<File> {
        // Plain string order of names decides which file is offloaded first.
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o1.name, o2.name)
        }
    }
}
