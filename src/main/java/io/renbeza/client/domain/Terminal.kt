package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.meta.DelicateRenbezaApi
import java.util.Currency

/**
 * The object representation of a payment terminal instance. The terminal is [Iterable] of
 * [AcquirerTerminal], one acquirer terminal per acquirer [PaymentProcessor].
 */
interface Terminal: TerminalPolicy, Output, Iterable<AcquirerTerminal> {

    /**
     * The Renbeza terminal identifier.
     */
    val id: String

    /**
     * A reference of the applied terminal configuration.
     */
    @DelicateRenbezaApi
    val configId: String

    /**
     * The partner identifier of this terminal.
     *
     * @see [id]
     */
    val partnerId: String

    /**
     * The currencies that are supported by this terminal.
     */
    val supportedCurrencies: Set<Currency>

    /**
     * The store for which this terminal is functioning.
     */
    val store: Store

    /**
     * The [AcquirerTerminal]s of this terminal instance.
     */
    val acquirerTerminals: Set<AcquirerTerminal>

    /**
     * If `false`, the terminal is not ready.
     */
    val ready: Boolean

    /**
     * The most recent date at which the configuration changed.
     */
    val changed: Long?

    /**
     * The creation date of this terminal.
     */
    val created: Long?

    /**
     * The underlying processor which is used to carry the (acquirer) transactions.
     */
    override val processor: PaymentProcessor

    /**
     * The cancellation policy of this terminal.
     */
    @DelicateRenbezaApi
    override val cancellationPolicy: CancellationPolicy

    /**
     * The configured loyalty policy of this terminal.
     */
    @DelicateRenbezaApi
    override val loyaltyPolicy: LoyaltyPolicy

    /**
     * The configured refund policy of this terminal.
     */
    @DelicateRenbezaApi
    override val refundPolicy: RefundPolicy

    /**
     * The acquirer terminal for the given [processor].
     *
     * @see [acquirerTerminals]
     */
    fun acquirerTerminal(processor: PaymentProcessor): AcquirerTerminal?

    /**
     * The acquirer terminal for the given [acquirerTerminalId].
     */
    fun acquirerTerminal(acquirerTerminalId: String): AcquirerTerminal?

    /**
     * Terminals are always immutable.
     */
    override fun immutable() = true

    /**
     * Redeclared abstract so implementations must provide the iteration over their acquirer
     * terminals.
     */
    override fun iterator(): Iterator<AcquirerTerminal>

    /**
     * The [Aid]s supported for the given [processor].
     *
     * @see [configuredApplicationIds]
     */
    fun supportedApplicationIds(processor: PaymentProcessor?): Map<String, Aid>?

    /**
     * The configured [AcquirerAid]s for the given [processor].
     *
     * @see [supportedApplicationIds]
     */
    fun configuredApplicationIds(processor: PaymentProcessor?): Map<String, AcquirerAid>?

    /**
     * The [loyaltyPolicy] for the given [processor].
     *
     * @see [loyaltyPolicy]
     */
    fun loyaltyPolicy(processor: PaymentProcessor?): LoyaltyPolicy?

    /**
     * The [cancellationPolicy] for the given [processor].
     *
     * @see [cancellationPolicy]
     */
    fun cancellationPolicy(processor: PaymentProcessor?): CancellationPolicy?

    /**
     * The [refundPolicy] for the given [processor].
     *
     * @see [refundPolicy]
     */
    fun refundPolicy(processor: PaymentProcessor?): RefundPolicy?

    override fun <T> toOutput(
        outputType: OutputType<T>,
        compact: Boolean,
        indent: Int?,
        width: Int?,
        prefix: String?,
    ): T

    /**
     * Must agree with hashCode, because terminals are immutable and may be used as map keys or set
     * members.
     */
    override fun equals(other: Any?): Boolean

    /**
     * @see [equals]
     */
    override fun hashCode(): Int

    /**
     * @see [toOutput]
     */
    override fun toString(): String

}
