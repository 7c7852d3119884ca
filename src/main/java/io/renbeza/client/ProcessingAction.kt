package io.renbeza.client

/**
 * An action that the Renbeza app processes in the foreground, reporting back while it runs.
 */
interface ProcessingAction<R> : Action<R> {

    /**
     * Whether the Renbeza app sends processing updates for the request.
     */
    val processingUpdates: Boolean get() = false

    /**
     * Whether the Renbeza app reports the result through [onResult] as soon as it is known, before
     * the request is final.
     */
    val earlyResult: Boolean get() = false

    /**
     * The early result of the request, or its failure, the other being null; only when
     * [earlyResult] is true.
     */
    fun onResult(request: Request, result: R?, failure: Failure?) {}
}
