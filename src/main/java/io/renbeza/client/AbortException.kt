package io.renbeza.client

import app.util.Throwables
import io.renbeza.client.meta.DelicateRenbezaApi
import java.util.concurrent.CancellationException

/**
 * Indicates that a request was aborted, with a [detailedCode] and an optional [reason].
 *
 * @param detailedCode the detailed code.
 * @param reason the reason why the transaction was aborted.
 * @param cause the cause of the abort exception.
 * @param onAbort the optional abort handler.
 * @constructor Construct an `AbortException` with the given [detailedCode], [reason] and [cause].
 */
class AbortException @DelicateRenbezaApi constructor(

    val detailedCode: Int,

    val reason: String? = null,

    cause: Throwable? = null,

    val onAbort: RequestHandlerOnAbort? = null

) : CancellationException("$detailedCode - $reason") {

    /**
     * CancellationException has no cause constructor, so the cause is attached after construction
     * instead of being passed to the superclass.
     */
    init {
        Throwables.attachCause(this, cause)
    }

    /**
     * Returns `true` if there's an exception in the causal chain that is an
     * instance of the passed in [c], `false` otherwise.
     */
    fun <T: Throwable> contains(c: Class<T>): Boolean = Throwables.findCause(cause, c) != null

    private companion object {
        // Fixes the serialized form of this exception at version 1. Changing it breaks
        // deserialization of instances written with the current value.
        @Deprecated("")
        @Suppress("ConstPropertyName")
        const val serialVersionUID = 1L
    }

}
