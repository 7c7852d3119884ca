package io.renbeza.client

import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.CallbackStats

/**
 * A request that has been processed to a final [state].
 */
interface Processed {
    /**
     * requestId is always present; transactionRequestId and requestCode may be null.
     */
    val requestId: String
    val transactionRequestId: String?
    val requestCode: Long?
    val state: RequestState
    val failure: Failure?
    val action: Class<out Action<*>>
    /**
     * Timing of waiting for, executing and responding to the callbacks, in that order.
     */
    val waitStats: CallbackStats
    val execStats: CallbackStats
    val respStats: CallbackStats
    val cancellable: Boolean
    val processor: PaymentProcessor?

    /** How long the request took, if known. */
    val duration: Long?

    /** The completion timestamp in millis. */
    val completed: Long
}
