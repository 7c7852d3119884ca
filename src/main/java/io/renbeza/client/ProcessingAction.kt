package io.renbeza.client

/**
 * An action that the Renbeza app processes in the foreground, reporting back while it runs.
 */
interface ProcessingAction<R> : Action<R> {

    /**
     * Whether the Renbeza app sends processing updates for the request.
     */
    val processingUpdates: Boolean get() = false
}
