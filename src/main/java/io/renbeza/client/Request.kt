package io.renbeza.client

import android.content.Intent
import java.util.concurrent.TimeUnit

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

    /**
     * action<T>() casts unchecked: a wrong T throws ClassCastException only where the result is
     * used.
     */
    val action: Action<*>

    /**
     * The action of this request, as the type the caller expects.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Action<*>> action(): T = action as T

    /**
     * log() goes through this manager to its client's log.
     */
    fun getManager(): Manager<out Action<*>>

    /**
     * Logs [format] with [args] to the log of the client behind this request.
     */
    fun log(format: String, vararg args: Any?) = getManager().client.log(format, *args)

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

    /**
     * Like [abort], and then tells [onAbort] whether the abort was handled; not called if an abort
     * was already attempted.
     */
    fun abort(abortCode: Int, abortMessage: String?, onAbort: (request: Request, successful: Boolean, failure: Failure?) -> Unit): Boolean =
        abort(abortCode, abortMessage).also { attempted ->
            // A negative attempt timestamp marks an abort the manager did not handle.
            if (attempted) onAbort(this, (abortAttempted ?: 0L) > 0L, null)
        }

    /**
     * Reads the extras the Renbeza app sets on the intent that returns to this app.
     */
    object Extras {

        /**
         * The string extra [key] of [intent], or null if it has none or if the intent was stamped
         * (a millis extra under [key] + ".time") more than [time] [unit] ago.
         */
        @JvmStatic
        fun getString(intent: Intent, key: String, time: Long, unit: TimeUnit): String? {
            // -1 marks an intent without a stamp, whose extra never goes stale.
            val stamped = intent.getLongExtra("$key.time", -1L)
            // Stale if older than time in unit, e.g. time 30 SECONDS: a stamp 31000 ms old gives
            // null.
            if (stamped >= 0 && System.currentTimeMillis() - stamped > unit.toMillis(time)) return null
            // Null as well when the intent has no such extra.
            return intent.getStringExtra(key)
        }
    }
}
