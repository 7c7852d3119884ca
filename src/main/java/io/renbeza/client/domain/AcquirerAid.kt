package io.renbeza.client.domain

/**
 * An [aid] as configured for one acquirer [processor], on its [acquirerTerminal].
 */
interface AcquirerAid {
    /**
     * TerminalPolicy.configuredApplicationIds maps application ids to values of this type.
     */
    val aid: Aid
    val processor: PaymentProcessor
    val acquirerTerminal: AcquirerTerminal
}
