/*
 * Gives lazy access to the main looper's thread id and to a SessionHandler on the main looper. It
 * schedules delayed tasks on that handler and cancels them.
 */
package app.dispatch

import android.os.Looper
import app.log.Logger2
import app.util.Named
import app.util.postDelayedTask
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

object MainThreadHandler : Named {
    override val name get() = "main"

    private val threadIdLazy =
        lazy(LazyThreadSafetyMode.PUBLICATION) {
            Looper.getMainLooper().thread.id
        }
    private val handlerLazy =
        lazy { SessionHandler(name, Looper.getMainLooper(), false) }


    internal val handler get() = handlerLazy.value
    val threadId get() = threadIdLazy.value

    fun postDelayed(timeoutMillis: Long?, log: Logger2? = null, taskName: String? = null, function: () -> Unit): Runnable? {
        // A null or negative timeout schedules nothing and returns null, so the result can go
        // straight to removeCallbacks, which ignores null; a zero timeout is still posted.
        if (timeoutMillis == null || timeoutMillis < 0) return null
        return handler.postDelayedTask(timeoutMillis, log, taskName, function)
    }

    fun removeCallbacks(runnable: Runnable?) {
        if (runnable != null) handler.removeCallbacks(runnable)

    }

    override fun toString(): String {
        return name
    }
}
