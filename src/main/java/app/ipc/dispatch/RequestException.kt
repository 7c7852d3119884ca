package app.ipc.dispatch

/**
 * A request that failed on this side, before or while waiting for its reply.
 */
open class RequestException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** Whether the Renbeza app caused the failure. */
    open fun isRemote(): Boolean = false
}
