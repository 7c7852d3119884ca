/*
 * Holds a log entry's text, arguments and throwable, and returns them unchanged through the
 * LogEntry getters.
 */
package app.log2

import app.log.LogEntry

/** A plain [LogEntry] impl. */
internal open class LogMessage(text: String?, private val args: Array<out Any?>, private val throwable: Throwable?): LogEntry {
    constructor(text: String?, throwable: Throwable? = null): this(text, emptyArray(), throwable)
    /**
     * A null text is stored as the string "null", so getMessage and toString never return null.
     */
    private val message = text ?: "null"
    override fun getMessage() = message
    override fun getArgs(): Array<out Any?> = args
    override fun getThrowable() = throwable
    override fun toString() = message
}
