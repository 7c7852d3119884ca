package io.renbeza.client.domain

/**
 * Blank, null and the literal "N/A" all count as not available, which matches the name used by
 * Scheme.NO_SCHEME.
 */
internal fun String?.notAvailable(): Boolean = this.isNullOrBlank() || this == "N/A"
internal fun String?.available(): Boolean = !this.notAvailable()

/**
 * An acquirer, reached through its payment [processor].
 */
interface Acquirer {
    val processor: PaymentProcessor
}
