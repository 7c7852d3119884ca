/*
 * Helpers that rename the current thread around a block, post work to a looper's handler with
 * exceptions caught and logged, and run code on the main thread. The naming helpers save the name
 * that setThreadName returns and restore it verbatim in finally, so the old name comes back even
 * when the block throws. All posting goes through postDelayedTask, whose runnable runs the body
 * inside runLogged.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log.Logger2
import java.util.Locale

fun <T> Named.runNamed(thread: String? = null,
                       prefix: String? = null,
                       override: Boolean = false,
                       block: () -> T): T {
    // With no thread name given, the receiver's name is used instead.
    val origName = setThreadName(thread ?: name, prefix, override)
    try {
        return block()
    } finally {
        setThreadName(origName, override = true)
    }
}
fun <T> runWithName(thread: String?,
                    prefix: String? = null,
                    override: Boolean = false,
                    block: () -> T): T {
    val origName = setThreadName(thread, prefix, override)
    try {
        return block()
    } finally {
        setThreadName(origName, override = true)
    }
}

fun postDelayedOn(delayMillis: Long = 0L,
                  log: Logger2? = null,
                  looper: Looper? = null,
                  body: () -> Unit): Runnable? {
    // Falls back to the calling thread's looper; null means the caller has none.
    val loops = looper ?: Looper.myLooper()
    if (loops != null) {
        val msg = Handler(loops).postDelayedTask(delayMillis, log, body = body)
        if (msg != null) {
            return msg
        }
    }
    // Reached when there is no looper or the post was refused; log is passed to the task here too.
    return Handler(Looper.getMainLooper()).postDelayedTask(delayMillis, log, body = body)
}

fun Handler.postDelayedTask(
        delayMillis: Long = 0L,
        log: Logger2? = null,
        msg: String? = null,
        body: () -> Unit): Runnable? {

    val runnable = object : Runnable {
        override fun run() {
            runLogged(this@postDelayedTask, log, body)
        }

        override fun toString(): String {
            return msg ?: body.toString()
        }
    }
    // Returns null when the handler refuses the post, so callers can fall back.
    val ok = this.postDelayed(runnable, delayMillis)
    return if (ok) {
        runnable
    } else null
}

/**
 * Renames the current thread (the main thread keeps its name) and returns its previous name.
 */
fun setThreadName(threadName: String?, prefix: String? = null, override: Boolean = false): String {
    val thread: Thread = Thread.currentThread()
    val previous = thread.name
    // The main thread is never renamed, so a later restore with "main" changes nothing either.
    if (previous == "main") {
        return previous
    }
    // Example with no prefix and thread id 42: "Worker" becomes "t#worker-42", a blank name gives
    // "t#42", and a name that already holds '#' or is passed with override is set as is.
    val tag = prefix ?: "t"
    val new: String = if (threadName.isNullOrBlank()) {
        tag + "#" + thread.id
    } else {
        if (override || threadName.indexOf('#') > -1) {
            threadName
        } else {
            tag + '#' + threadName.lowercase(Locale.ROOT) + '-' + thread.id
        }
    }
    thread.name = new
    return previous
}

private fun runLogged(handler: Handler?, log: Logger2?, body: () -> Unit) {
    try {
        body()
    } catch (e: Exception) {
        log?.atPriority(Log.ERROR, e, "__A469ABBA64DB223FFF1D825F6598AEAA278415214A19F27E5B8DC655B0F72DBCA3A4C419101DCB8FD33D545DA8709277__%s", handler ?: Thread.currentThread().name)
    }
}

fun isMainLooper(looper: Looper?): Boolean {
    return looper == Looper.getMainLooper()
}

fun runOnMainThread(logger: Logger2? = null, local: Boolean = true, codeToRun: () -> Any?) {
    // Runs inline only when local is false and the caller is already on the main thread; with the
    // default local = true the code is always posted.
    val runLocal = !local && Looper.getMainLooper() == Looper.myLooper()
    val fx = {
        try {
            codeToRun()
        } catch (e: Exception) {
            logger?.atPriority(Log.WARN, e, "__A469ABBA64DB223FFF1D825F6598AEAA7F647A22965C9F2CDC776F6AF190C059__")
        }
    }
    if (runLocal) {
        fx()
    } else Handler(
            Looper.getMainLooper()
    ).post {
        fx()
    }
}

fun Handler?.postIfNeeded(local: Boolean = true, log: Logger2? = null, runnable: () -> Unit) {
    val handler = this
    if (local) {
        // With local false nothing runs; otherwise the body runs inline when there is no handler
        // or when the post fails.
        val msg = if (handler != null) handler.postDelayedTask(0L, log, body = runnable) else null
        if (msg == null) {
            runLogged(handler, log, runnable)
        }
    }
}
