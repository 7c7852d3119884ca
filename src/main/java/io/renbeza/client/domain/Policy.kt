package io.renbeza.client.domain

/**
 * A terminal policy that applies to one [processor]; [derived] if taken from the [Terminal] rather
 * than configured for the acquirer.
 */
interface Policy {
    /**
     * Nullable, so a policy need not be tied to a processor.
     */
    val processor: PaymentProcessor?
    val derived: Boolean
}
