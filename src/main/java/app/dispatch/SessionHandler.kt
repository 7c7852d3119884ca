/*
 * A Handler bound to another handler's looper that tags each sent message with its own name and
 * serves as a client session. forCurrentLooper gives the calling thread its own instance that
 * shares the wait and exec statistics. When setRunning's parent result is true, the looper is quit
 * or the wrapped handler closed (only off the main thread when requested), references are cleared
 * and messages carrying the name are removed. A send on a disposed client, or one the looper
 * refuses, closes the session.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.util.describeDefault
import java.io.Closeable

internal class SessionHandler private constructor(override val name: String,
                                                  handler: Handler,
                                                  closeOnExitOption: Boolean,
                                                  waitStatsOverride: CallbackStatistics?,
                                                  execStatsOverride: CallbackStatistics?)
    : Handler(handler.looper), ClientSession {

    constructor(name: String, handler: Handler, closeOnExitOption: Boolean) : this(name, handler, closeOnExitOption, null, null)

    constructor(name: String, looper: Looper, isThreadCheckEnabled: Boolean) : this(name, Handler(looper), isThreadCheckEnabled)

    @Volatile
    private var closed = false

    /**
     * Wrapping another SessionHandler is rejected, so nesting stays one level deep.
     */
    private var looperHandler: Handler? = handler.apply { require(this !is SessionHandler) { "!$this" } }

    private val mainThread = looper == Looper.getMainLooper()

    /**
     * Never true on the main looper, so the main looper is never quit here.
     */
    private val closeOnExit = closeOnExitOption && !mainThread

    override var thread: Thread? = looper.thread
        private set

    override val isRunning get() = closed

    override val isIdle get() = looper == Looper.myLooper()

    /**
     * PUBLICATION mode lets racing threads each run the initializer, but only one result is kept.
     */
    override val waitStats by lazy(LazyThreadSafetyMode.PUBLICATION) {
        waitStatsOverride ?: client.createTimeout("wait")
    }

    override val execStats by lazy(LazyThreadSafetyMode.PUBLICATION) {
        execStatsOverride ?: client.createTimeout("exec")
    }

    /**
     * Returns this when the calling thread has no looper or already uses this looper.
     */
    fun forCurrentLooper() = Looper.myLooper()
            ?.takeIf { it != looper }
            ?.let { SessionHandler(name, Handler(it), closeOnExit, waitStats, execStats) }
            ?: this

    override fun setRunning(running: Boolean) = super.setRunning(running).also {
        if (it) {
            if (closeOnExit) {
                (looperHandler as? Closeable)?.close() ?: looper.quit()
            }
            looperHandler = null
            thread = null
            removeCallbacksAndMessages(name) // Drops pending messages tagged with this handler's name
        }
    }

    override fun setClosed(closed: Boolean) {
        this.closed = closed
    }

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (disposed) {
            close()
            return false
        }
        // This tag lets removeCallbacksAndMessages(name) remove the message later.
        msg.obj = name
        // A false result from the parent means the looper no longer accepts messages, so the
        // session is closed.
        if (!super.sendMessageAtTime(msg, uptimeMillis)) {
            log?.atLevel(Log.ERROR, "Handler is dead: %s", this)
            close()
            return false
        }
        return true
    }

    override fun toString() = describeDefault(if (mainThread) MainThreadHandler.name else null, thread?.id)

}
