package app.log2

import app.log.LogEntry

/** A plain [LogEntry] impl. */
internal open class LogMessage(text: String?, override val args: Array<out Any?>, override val throwable: Throwable?): LogEntry {
    constructor(text: String?, throwable: Throwable? = null): this(text, emptyArray(), throwable)
    /**
     * A null text becomes the literal "null", so message is never null.
     */
    override val message = text ?: "null"
    override fun toString() = message
}
