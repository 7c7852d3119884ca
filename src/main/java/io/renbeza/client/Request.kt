package io.renbeza.client

/**
 * A request is chunkable and renderable; options() returns its options cast to the caller's
 * expected type.
 */
interface Request : Chunkable, Output {

    /**
     * The identity of this request.
     */
    val id: String

    val created: Long

    fun process(): Boolean

    val action: Action<*>

    fun getManager(): Manager<out Action<*>>

    val state: RequestState

    val options: RequestOptions

    /**
     * May be null when no request code was given.
     */
    val requestCode: Long?

    fun <T : RequestOptions> options(): T

    /**
     * The capabilities of the Renbeza app that handles this request.
     */
    val capabilities: Capabilities

    /**
     * When an abort of this request was first attempted, or null.
     */
    val abortAttempted: Long?

    /**
     * Asks the Renbeza app to abort this request; false if an abort was already attempted.
     */
    fun abort(abortCode: Int, abortMessage: String?): Boolean
}
