package io.renbeza.client.domain

/**
 * An [aid] as configured for one acquirer [processor].
 */
interface AcquirerAid {
    val aid: Aid
    val processor: PaymentProcessor
}
