package io.renbeza.client.meta.support

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import java.io.Closeable
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Makes handlers on a looper thread of their own; closing one quits its thread.
 */
object HandlerFactory {

    /** A handler whose messages run on its own [name]d looper thread. */
    fun newHandler(name: String, daemon: Boolean): Handler = ThreadHandler(looperOf(name, daemon))

    /** A handler whose messages are run by [dispatcher] in [context]. */
    fun newHandler(context: CoroutineContext, dispatcher: CoroutineDispatcher, name: String, daemon: Boolean): Handler =
        ThreadHandler(looperOf(name, daemon), false) { dispatcher.dispatch(context, it) }

    /**
     * A handler whose messages are run by [executor]; with [interceptDeadlocks] a message sent from
     * one of its own running messages runs at once, so a busy executor cannot wait on itself.
     */
    fun newHandler(executor: Executor, name: String, interceptDeadlocks: Boolean): Handler =
        ThreadHandler(looperOf(name, true), interceptDeadlocks, executor::execute)

    /**
     * The thread is started before looper is read. HandlerThread.getLooper blocks until the thread
     * has made its looper.
     */
    private fun looperOf(name: String, daemon: Boolean): Looper =
        HandlerThread(name).apply { isDaemon = daemon; start() }.looper

    private class ThreadHandler(
        looper: Looper,
        private val interceptDeadlocks: Boolean = false,
        private val runner: ((Runnable) -> Unit)? = null
    ) : Handler(looper), Closeable {

        /**
         * This is true only on a thread currently running one of this handler's messages through
         * the runner.
         */
        private val running = ThreadLocal<Boolean>()

        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            // Only a message due now and sent from inside a running message is intercepted. It
            // runs at once on the current thread rather than queueing behind itself. Delayed
            // messages still go through the queue.
            if (interceptDeadlocks && running.get() == true && uptimeMillis <= SystemClock.uptimeMillis()) {
                super.dispatchMessage(msg)
                // The message was never queued, so nothing else will recycle it.
                msg.recycle()
                return true
            }
            return super.sendMessageAtTime(msg, uptimeMillis)
        }

        override fun dispatchMessage(msg: Message) {
            val runner = runner
            // Without a runner, messages run on the looper thread as a plain Handler would run
            // them.
            if (runner == null) {
                super.dispatchMessage(msg)
                return
            }
            // The looper recycles the message once this returns, so the runner gets a copy.
            val copy = Message.obtain(msg)
            runner(Runnable {
                running.set(true)
                try {
                    super.dispatchMessage(copy)
                } finally {
                    // remove, rather than set(false), leaves no value behind on pooled executor
                    // threads.
                    running.remove()
                    copy.recycle()
                }
            })
        }

        override fun close() {
            // quitSafely still runs the messages already due, drops later ones, and then ends the
            // thread.
            looper.quitSafely()
        }

        override fun toString(): String = "Handler[${looper.thread.name}]"
    }
}
