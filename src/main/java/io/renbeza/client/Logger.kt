package io.renbeza.client

/**
 * Logs formatted messages under a tag, at the client's log level.
 */
interface Logger {

    /** Logs [format] with [args] at info level. */
    operator fun invoke(format: String, vararg args: Any?)

    /** Logs [format] with [args] and the [error] at info level. */
    operator fun invoke(error: Throwable?, format: String, vararg args: Any?)

    /** Logs [format] with [args] at info level. */
    fun log(format: String, vararg args: Any?) = invoke(format, *args)

    /** Logs [format] with [args] and the [error] at error level. */
    fun err(error: Throwable?, format: String, vararg args: Any?)

    /** Returns a logger that appends [tag] to this logger's tag. */
    operator fun plus(tag: String): Logger
}
