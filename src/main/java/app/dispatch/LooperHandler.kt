/*
 * A Handler bound to its own HandlerThread, created through HandlerUtils from a name and a
 * priority. When the superclass's setRunning returns true, the thread is quit, its reference is
 * dropped and all pending work is removed. sendMessageAtTime refuses messages once disposed and
 * closes the handler when the looper rejects one.
 */
package app.dispatch

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import app.util.describeDefault

/**
 * [HandlerThread] bound implementation of [Handler] implementing [ClientSession].
 *
 * @param thread the bound thread
 */
internal open class LooperHandler private constructor(thread: HandlerThread): Handler(thread.looper), ClientSession {

    constructor(name: String, priority: Int): this(HandlerUtils.createHandlerThread(name, priority))

    final override var thread: HandlerThread? = thread
        private set

    final override val name: String = thread.name

    @Volatile
    private var closed: Boolean = false

    /**
     * Created from the client on first access. In PUBLICATION mode the initializer may run more
     * than once under contention, but only one result is kept.
     */
    override val execStats: CallbackStatistics by lazy(LazyThreadSafetyMode.PUBLICATION) { client.createTimeout("exec") }
    override val waitStats: CallbackStatistics by lazy(LazyThreadSafetyMode.PUBLICATION) { client.createTimeout("wait") }

    override fun setRunning(value: Boolean) = super.setRunning(value).also {
        if (it) {
            // Exceptions raised during teardown are logged at ERROR instead of escaping
            // setRunning.
            try {
                thread?.quit()
                thread = null
                removeCallbacksAndMessages(null) // drops all pending callbacks and messages
            } catch (e: Exception) {
                log?.atLevel(Log.ERROR, e, "Handler close raised exception: %s", this)
            }
        }
    }

    final override fun setClosed(value: Boolean) {
        closed = value
    }

    final override val isRunning get() = closed

    /**
     * @return `true` if this handler's looper is the looper of the current thread
     */
    override val isIdle get() = !disposed && thread?.looper == Looper.myLooper()

    /**
     * The superclass returns false when the looper is already quitting, so a false result here
     * leads to close() just as the disposed case does.
     */
    final override fun sendMessageAtTime(message: Message, time: Long): Boolean {
        return if (disposed) {
            close()
            false
        } else if (!super.sendMessageAtTime(message, time)) {
            log?.atLevel(Log.ERROR, "Handler is dead: %s", this)
            close()
            false
        } else {
            true
        }
    }

    final override fun toString(): String = describeDefault(thread?.id)
}
