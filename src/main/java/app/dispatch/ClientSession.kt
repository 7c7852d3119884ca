/*
 * Defines a handler session tied to the registry's current client, so disposal and logging follow
 * that client. Closing a session freezes its wait and exec statistics and logs them at a level
 * chosen from their warning and call counts.
 */
package app.dispatch

import android.util.Log
import android.util.Printer
import app.log.Logger2
import app.util.Disposable
import app.util.Named
import java.io.Closeable

internal fun ClientImpl?.createTimeout(event: String): CallbackStatistics = TimeoutFactory.createTimeout(this, event, null, false)

internal interface ClientSession : Named, Closeable, Disposable {
    val thread: Thread?
    val isRunning: Boolean
    // The session is idle when there is no thread or when that thread has ended.
    val isIdle: Boolean get() = thread?.isAlive != true
    val execStats: CallbackStatistics
    val waitStats: CallbackStatistics
    val client: ClientImpl? get() = ClientRegistry.peekClient()
    override val disposed: Boolean get() = client?.isDisposed == true
    fun setClosed(closed: Boolean)
    fun dump(printer: Printer, prefix: String)
    override fun close() {
        setRunning(!isRunning)
    }
    val log: Logger2? get() = client?.log2

    // Marks the session closed in every case. It freezes and dumps the stats only when the session
    // was not running, and returns whether it did so.
    fun setRunning(force: Boolean): Boolean {
        val running = isRunning
        setClosed(true)
        if (!running) {
            waitStats.freeze()
            execStats.freeze()
            log?.atLevel(Log.DEBUG, "Handler closed: %s", this)
            dumpStats(force)
            return true
        }
        return false
    }

    fun dumpStats(always: Boolean) {
        val clientContext = client ?: return
        val log = clientContext.statsLog ?: return

        fun CallbackStatistics.logStats() {
            // These are Android log priorities: WARN when there are warnings, DEBUG when there
            // were calls, and VERBOSE otherwise.
            val level = when {
                warn > 0 -> 5
                count > 0 -> 3
                else -> 2
            }
            if (log.isEnabledAt(level)) {
                log.logEntry("POS callback %s stats: %s", this.name, this)?.let { entry ->
                    log.atTag(log.tag, level, entry)
                }
            }
        }

        waitStats.logStats()
        execStats.logStats()

        // The full dump is written only when it is requested and the stats log is enabled at its
        // sink's level.
        if (always && log.isEnabledAt(log.sink.options.level)) {
            dump(log, "$name ")
        }
    }
}
