/*
 * Receipt lookup key that matches ids regardless of letter case, but only within the same scheme.
 */
package app.capabilities.output

import io.renbeza.client.domain.ReceiptId
import io.renbeza.client.domain.Scheme
import java.util.Locale
import java.util.Objects

/** Stable receipt-lookup key: case-insensitive id within a scheme. */
internal class ReceiptKey(val id: String, val scheme: Scheme) : ReceiptId {
    override fun equals(other: Any?): Boolean = when {
        other !is ReceiptKey -> false
        this === other -> true
        else -> id.equals(other.id, true) && scheme == other.scheme
    }

    /**
     * Uppercasing with a fixed Locale.US keeps the hash in step with the case-insensitive equals,
     * e.g. "ab1" and "AB1" hash alike.
     */
    override fun hashCode(): Int = Objects.hash(id.uppercase(Locale.US), scheme)

    override fun toString(): String {
        return "$id-$scheme"
    }
}
