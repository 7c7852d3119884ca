package io.renbeza.client.domain

/**
 * A way of asking for a tip that the Renbeza app supports: whether the tip is entered as the
 * [total] amount, whether it is asked [beforeTap] of the card, and whether the variant is
 * [unknown] to this SDK.
 */
class TippingVariant(
    val name: String,
    val total: Boolean,
    val beforeTap: Boolean,
    val unknown: Boolean,
) {
    /**
     * Equality and hash use the name only. Variants that differ in total, beforeTap or unknown
     * still count as equal.
     */
    override fun equals(other: Any?): Boolean = other is TippingVariant && other.name == name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
}
