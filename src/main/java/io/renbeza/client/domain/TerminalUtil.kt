@file:JvmName("TerminalUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ifAvailable

import java.util.Currency

/**
 * Looks up the configured acquirer AID for one application id, null if either this policy or the
 * id yields nothing.
 */
fun TerminalPolicy?.get(applicationId: String?): AcquirerAid? =
    this?.configuredOrNull(applicationId)

/**
 * Destructuring follows this fixed order of properties, so callers writing val (configId, store) =
 * terminal depend on it; reordering these breaks them silently.
 */
operator fun Terminal.component1() = configId

operator fun Terminal.component2() = store

operator fun Terminal.component3() = acquirerTerminals

operator fun Terminal.component4() = supportedApplicationIds

operator fun Terminal.component5() = supportedCurrencies

operator fun Terminal.component6() = partnerId

/**
 * Nine components exist for AcquirerTerminal; component9 is compatibility, so new properties must
 * be appended, not inserted.
 */
operator fun AcquirerTerminal.component1() = processor

operator fun AcquirerTerminal.component2() = terminalId

operator fun AcquirerTerminal.component3() = acquirerTerminalId

operator fun AcquirerTerminal.component4() = acquirerStoreId

operator fun AcquirerTerminal.component5() = supportedApplicationIds

operator fun AcquirerTerminal.component6() = cancellationPolicy

operator fun AcquirerTerminal.component7() = loyaltyPolicy

operator fun AcquirerTerminal.component8() = refundPolicy

operator fun AcquirerTerminal.component9() = compatibility

operator fun CancellationPolicy.component1() = latest

operator fun CancellationPolicy.component2() = interval

operator fun CancellationPolicy.component3() = deadline

operator fun CancellationPolicy.component4() = processor

operator fun CancellationPolicy.component5() = derived

operator fun LoyaltyPolicy.component1() = supported

operator fun LoyaltyPolicy.component2() = processor

operator fun LoyaltyPolicy.component3() = derived

operator fun RefundPolicy.component1() = linked

operator fun RefundPolicy.component2() = processor

operator fun RefundPolicy.component3() = derived

/**
 * The default currency for this terminal. Null if the terminal doesn't have a store profile.
 */
fun Terminal?.defaultCurrency(): Currency? = this?.store?.country?.currency()

/**
 * The default currency for this terminal if there is a store profile, or [fallback] default
 * currency otherwise. [fallback] currency can be anything that [Currencies] can parse.
 */
fun Terminal?.defaultCurrency(fallback: Any?): Currency = this.defaultCurrency() ?: Currencies.of(fallback)

/**
 * One processor per acquirer terminal, in the terminal's own order; duplicates are kept and a null
 * terminal gives an empty list.
 */
fun Terminal?.processors(): List<PaymentProcessor> =
    this?.acquirerTerminals?.map { it.processor } ?: listOf()

/**
 * All processor application ids that this terminal is configured with, empty if none.
 */
fun Terminal?.configuredApplicationIds(acquirer: Acquirer?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(acquirer?.processor) ?: mapOf()

/**
 * All processor application ids that this terminal is configured with, empty if none.
 */
fun Terminal?.configuredApplicationIds(acquirerTerminal: AcquirerTerminal?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(acquirerTerminal?.processor) ?: mapOf()

/**
 * All processor application ids that this terminal is configured with, empty if none.
 */
fun Terminal?.configuredApplicationIds(aid: AcquirerAid?): Map<String, AcquirerAid> =
    this?.configuredApplicationIds(aid?.processor) ?: mapOf()

/**
 * Return all supported application identifiers by this terminal, empty if none.
 */
fun Terminal?.supportedApplicationIds(acquirer: Acquirer?): Map<String, Aid> =
    this?.supportedApplicationIds(acquirer?.processor) ?: mapOf()

/**
 * Return all supported application identifiers by this terminal, empty if none.
 */
fun Terminal?.supportedApplicationIds(acquirerTerminal: AcquirerTerminal?): Map<String, Aid> =
    this?.supportedApplicationIds(acquirerTerminal?.processor) ?: mapOf()

fun Terminal?.refundPolicy(acquirer: Acquirer?): RefundPolicy? =
    this?.refundPolicy(acquirer?.processor)

fun Terminal?.refundPolicy(aid: AcquirerAid?): RefundPolicy? =
    this?.refundPolicy(aid?.processor)

fun Terminal?.refundPolicy(acquirerTerminal: AcquirerTerminal?): RefundPolicy? =
    this?.refundPolicy(acquirerTerminal?.processor)

/**
 * A derived policy only needs PARTIAL compatibility to count as linked, while an explicit one
 * needs FULL; a null linked value is never linked.
 */
fun RefundPolicy?.linked(): Boolean =
    this?.linked != null && this.linked.compareTo(if (this.derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL) >= 0

fun Terminal?.loyaltyPolicy(acquirer: Acquirer?): LoyaltyPolicy? =
    this?.loyaltyPolicy(acquirer?.processor)

fun Terminal?.loyaltyPolicy(aid: AcquirerAid?): LoyaltyPolicy? =
    this?.loyaltyPolicy(aid?.processor)

fun Terminal?.loyaltyPolicy(acquirerTerminal: AcquirerTerminal?): LoyaltyPolicy? =
    this?.loyaltyPolicy(acquirerTerminal?.processor)

/**
 * Same threshold rule as linked(): PARTIAL suffices when derived, FULL otherwise, and null means
 * unsupported.
 */
fun LoyaltyPolicy?.supported(): Boolean =
    this?.supported != null && this.supported.compareTo(if (this.derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL) >= 0

fun Terminal?.cancellationPolicy(acquirer: Acquirer?): CancellationPolicy? =
    this?.cancellationPolicy(acquirer?.processor)

fun Terminal?.cancellationPolicy(aid: AcquirerAid?): CancellationPolicy? =
    this?.cancellationPolicy(aid?.processor)

fun Terminal?.cancellationPolicy(acquirerTerminal: AcquirerTerminal?): CancellationPolicy? =
    this?.cancellationPolicy(acquirerTerminal?.processor)

/**
 * Same threshold rule as linked(): PARTIAL suffices when derived, FULL otherwise, and null means
 * not latest.
 */
fun CancellationPolicy?.latest(): Boolean =
    this?.latest != null && this.latest.compareTo(if (this.derived) ClientCompatibility.PARTIAL else ClientCompatibility.FULL) >= 0

/**
 * Best-effort determination of the payment processor for a terminal config id, by its terminal prefix.
 */
fun processor(configId: String?): PaymentProcessors? {
    // Null config id has no prefix to match, so no processor.
    configId ?: return null

    // First matching enum constant wins, so declaration order decides when one prefix is a prefix
    // of another; processors without an available prefix never match.
    return PaymentProcessors.values().firstOrNull { processor ->
        processor.terminalPrefix.ifAvailable { prefix -> configId.startsWith(prefix, ignoreCase = true) } ?: false
    }
}
