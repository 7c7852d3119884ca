package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * How a transaction asks for a tip: in the POS app ([Tier.LOCAL], with a [variant]), in the Renbeza
 * app ([Tier.REMOTE]), or not at all ([TippingOff]).
 */
abstract class Tipping(
    val tier: Tier,
    val employeeReference: String?,
    val variant: TippingVariant?,
) {

    /**
     * A variant's name takes precedence over the tier name. So TippingOff, which has no variant,
     * is named after its tier, LOCAL.
     */
    val name: String get() = variant?.name ?: tier.name

    override fun toString(): String = if (employeeReference == null) name else "$name:$employeeReference"

    companion object Factory {

        @JvmStatic
        fun of(variant: TippingVariant, maxAmount: Double, decimalOptions: List<Double>?, currency: String?): TippingLocalOptions =
            TippingLocalOptions(variant, maxAmount, decimalOptions, currency)

        @JvmStatic
        fun of(receiptReference: String?): TippingRemoteOptions = TippingRemoteOptions(receiptReference)

        /**
         * Always returns the single TippingOff object.
         */
        @JvmStatic
        fun off(): TippingOff = TippingOff
    }
}
