package io.renbeza.client.domain

/**
 * A payment processor that carries the (acquirer) transactions of a terminal.
 */
interface PaymentProcessor {
    /**
     * Enum implementations such as PaymentProcessors satisfy this through the enum constant's own
     * name.
     */
    val name: String

    /**
     * The prefix of the terminal config ids of this processor, not available if it has none.
     */
    val terminalPrefix: String?
}
