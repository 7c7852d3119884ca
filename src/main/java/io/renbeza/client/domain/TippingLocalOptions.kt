package io.renbeza.client.domain

import io.renbeza.client.Tier

/**
 * Tipping options for the [Tier.LOCAL] tier: the POS app asks for the tip with the given
 * [variant], up to [maxAmount], offering the [decimalOptions] in [currency].
 */
class TippingLocalOptions(
    variant: TippingVariant,
    val maxAmount: Double,
    val decimalOptions: List<Double>?,
    val currency: String?,
) : Tipping(Tier.LOCAL, null, variant)
