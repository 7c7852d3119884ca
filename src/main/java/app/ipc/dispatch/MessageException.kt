package app.ipc.dispatch

import app.util.Named
import app.util.describeDefault
import app.util.describeNamed
import app.util.Throwables

/**
 * RuntimeException for IPC messaging contexts.
 * The message combines the given text with the request's id, counter and tag.
 * The optional cause is attached on construction.
 */
open class MessageException(
    e: IpcMessage,
    s: String? = null,
    errCause: Throwable? = null,
    private val isRecoverable: Boolean = e.replyTo != null
) : RuntimeException(
    "${s ?: "__5C93EDD27CF16489FD9AC76E689E261A37902CA1E33B523FCC041A6F8AEF5DE3__"} - ${e.id}:${e.counter}:${e.tag}"
), Named {

    /**
     * Request fields are copied at construction, so later reads of the request do not change the
     * exception.
     */
    private val messageName: String = e.name
    private val id: MessageId = e.id
    private val counter: Counter = e.counter
    private val source: ProtocolVersion = e.tag
    private val requestId: RequestKey? = e.requestId

    init {
        // The cause is attached here instead of passed to the superclass constructor; a null cause
        // is handed on as is.
        Throwables.attachCause(this, errCause)
    }

    fun isRetryable(): Boolean = isRecoverable

    override val name: String get() = messageName

    override fun toString(): String {
        return describeDefault(*arrayOf(message, requestId, id, counter, source))
    }
}
