package app.log

import android.util.Log
import io.renbeza.client.Logger

/**
 * The client's [Logger], writing through its [Logger2]: messages at info level, errors at error
 * level.
 */
internal class LoggerAdapter(private val log: Logger2) : Logger {

    override fun invoke(format: String, vararg args: Any?) {
        log.atLevel(Log.INFO, format, *args)
    }

    override fun invoke(error: Throwable?, format: String, vararg args: Any?) {
        // An error given to invoke is still logged at info level; only err uses error level.
        log.atLevel(Log.INFO, error, format, *args)
    }

    override fun err(error: Throwable?, format: String, vararg args: Any?) {
        log.atLevel(Log.ERROR, error, format, *args)
    }

    /**
     * Each tag wraps the tagged logger in a new adapter.
     */
    override fun plus(tag: String): Logger = LoggerAdapter(log.plus(tag))

    override fun toString(): String = log.toString()
}
