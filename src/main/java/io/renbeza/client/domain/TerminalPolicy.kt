package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType

/**
 * The policies and application ids that a [Terminal] or [AcquirerTerminal] is configured with.
 */
interface TerminalPolicy {
    val processor: PaymentProcessor?
    val supportedApplicationIds: Map<String, Aid>
    /**
     * Keyed by application id. configuredOrNull reads this map and returns null for a null or
     * unknown id.
     */
    val configuredApplicationIds: Map<String, AcquirerAid>
    val cancellationPolicy: CancellationPolicy
    val loyaltyPolicy: LoyaltyPolicy
    val refundPolicy: RefundPolicy
    /**
     * Nullable, unlike the three policies above.
     */
    val compatibility: ClientCompatibility?

    /**
     * If `true`, this instance has been derived from another terminal policy.
     */
    val derived: Boolean

    /**
     * The configured acquirer AID for [applicationId], or null.
     */
    fun configuredOrNull(applicationId: String?): AcquirerAid? =
        applicationId?.let { configuredApplicationIds[it] }

    fun immutable(): Boolean

    fun <T> toOutput(outputType: OutputType<T>, compact: Boolean, indent: Int?, width: Int?, prefix: String?): T
}
