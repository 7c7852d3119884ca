package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType

/**
 * The acquirer specific representation of a [Terminal].
 *
 * The acquirer terminal is [Iterable] of [Aid]. These AIDs are acquirer specific.
 */
interface AcquirerTerminal: TerminalPolicy, Policy, Output, Iterable<Aid> {

    /**
     * The acquirer store identifier.
     */
    val acquirerStoreId: String

    /**
     * The unique acquirer terminal identifier.
     */
    val acquirerTerminalId: String

    /**
     * The Renbeza terminal identifier.
     */
    val terminalId: String

    /**
     * Same as [acquirerTerminalId].
     */
    val id: String get() = acquirerTerminalId

    /**
     * The underlying processor which is used to carry the (acquirer) transactions.
     */
    override val processor: PaymentProcessor

    /**
     * If `true`, this instance has been derived from a [Terminal].
     */
    override val derived: Boolean get() = false

    /**
     * Redeclared abstract so every implementation must supply its own rendering rather than
     * inherit one from Output.
     */
    override fun <T> toOutput(
        outputType: OutputType<T>,
        compact: Boolean,
        indent: Int?,
        width: Int?,
        prefix: String?,
    ): T

    /**
     * Abstract so each implementation must define its own text form; the interface gives no
     * default.
     */
    override fun toString(): String

    /**
     * Abstract here so every implementation has to state its own equality; the interface fixes no
     * identity rule.
     */
    override fun equals(other: Any?): Boolean

    /**
     * Must agree with equals, since acquirer terminals are kept in the Set returned by
     * Terminal.acquirerTerminals.
     */
    override fun hashCode(): Int

}
