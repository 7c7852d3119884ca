package io.renbeza.client.meta.support

import io.renbeza.client.domain.Amount
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency

/**
 * Conversions and checks of [Amount]s.
 */
object Amounts {

    /**
     * The amount of [major] units in [currency], rounded to its minor units with [mode].
     */
    fun amountOf(major: BigDecimal, currency: Currency, mode: RoundingMode): Amount =
        Amount(major.setScale(currency.defaultFractionDigits.coerceAtLeast(0), mode).unscaledValue().toLong(), currency)

    /**
     * Returns [amount], after checking that [other], if given, has the same currency.
     */
    fun checkCurrency(amount: Amount, other: Amount?): Amount {
        // A null other always passes. Differing currencies throw IllegalArgumentException, for
        // example "EUR != NOK".
        require(other == null || other.currency == amount.currency) { "${other?.currency} != ${amount.currency}" }
        return amount
    }
}
