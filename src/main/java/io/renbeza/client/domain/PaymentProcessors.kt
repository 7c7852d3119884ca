package io.renbeza.client.domain

/**
 * The payment processors known to this SDK.
 */
enum class PaymentProcessors(override val terminalPrefix: String?) : PaymentProcessor {
    /**
     * The semicolon closes the constant list. Each constant passes its terminalPrefix to the
     * constructor.
     */
    ;
}
