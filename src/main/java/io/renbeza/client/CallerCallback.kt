package io.renbeza.client

/**
 * Receives the outcome of a call: the result, or the failure, the other being null.
 */
fun interface CallerCallback<T> {
    /**
     * The operator lets Kotlin call it as callback(result, failure); from Java it is invoke.
     */
    operator fun invoke(result: T?, failure: Failure?)
}
