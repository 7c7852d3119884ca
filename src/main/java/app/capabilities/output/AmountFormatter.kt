/*
 * Compares, hashes, converts and formats currency amounts whose value is held in minor units.
 * format picks a locale, falling back to Denmark's when the given one has no country, and formats
 * through NumberFormat. It then swaps the locale currency's symbol for the requested code or
 * symbol and normalises whitespace.
 */
package app.capabilities.output

import app.dispatch.DetailedFailure
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.Objects
import kotlin.math.pow
import kotlin.math.sign

internal object AmountFormatter {

    // raises a failure when both amounts are given in different currencies
    private fun checkCurrency(amount: Amount, other: Amount?): Amount {
        if (other != null && amount.currency != other.currency) {
            DetailedFailure(
                code = 320,
                detailedCode = 1020,
                message = "invalid amount: $other != $amount"
            ).raiseFailureException()
        }
        return amount
    }

    fun hashAmount(amount: Amount) = Objects.hash(amount.value, amount.currency)
    fun equalsAmount(amount: Amount, o: Any?) =
        if (o !is Amount) false
        else if (amount === o) true
        else amount.value == o.value && amount.currency == o.currency

    fun toDouble(amount: Amount): Double = with(amount) {
        val minorFactor = currency.defaultFractionDigits
        // Scales minor units by the currency's fraction digits: value 12345 with 2 digits gives
        // 123.45, and with 0 digits it stays 12345.0.
        value.toDouble().div(10.0.pow(minorFactor))
    }

    /**
     * checkCurrency runs first, so mixed currencies raise a failure instead of returning the
     * negative, zero or positive sign of the difference.
     */
    fun compareAmounts(amount: Amount, other: Amount) = (
            checkCurrency(amount, other).value - other.value).sign


    fun format(amount: Amount, locale: Locale?, currencyDisplay: Int): String = with(amount) {

        // 1: currency code, 2: currency symbol
        fun symbolFor(amount: Amount, locale: Locale?, currencyDisplay: Int): String? {

            return when (currencyDisplay) {
                1 -> {
                    amount.currency.currencyCode
                }
                2 -> {
                    amount.currency.getSymbol(locale)
                }
                else -> null
            }
        }

        var country = locale?.country

        var useLocale = if (country != null && country.isNotBlank()) {
            locale
        } else {
            Country.Denmark.locale()
        }

        val format: NumberFormat = NumberFormat.getCurrencyInstance(useLocale)

        // Caps the fraction digits at the currency's own, so the output matches its minor units.
        format.maximumFractionDigits = currency.defaultFractionDigits

        var symbol = symbolFor(this, useLocale, currencyDisplay) ?: ""

        // NumberFormat prints the symbol of the locale's currency, not the amount's, so this
        // symbol is what the replacement below looks for.
        var formatSymbol = Currency.getInstance(useLocale)?.getSymbol(useLocale)
            ?: symbol

        // Non-breaking spaces from NumberFormat become plain spaces, so the replacements and
        // whitespace regexes below can match them.
        var text = format.format(toDouble(this)).replace('\u00A0', ' ')

        // With display 1 the code always replaces the locale symbol. With display 2 the symbol is
        // replaced only when it differs. With any other display the symbol is "", so a differing
        // locale symbol is removed. Multi-character replacements are padded with spaces, and the
        // collapsing and trimming below remove the excess.
        if (currencyDisplay == 1 || formatSymbol != symbol) {
            text = text.replace(
                formatSymbol,
                if (symbol.length > 1) {
                    " $symbol "
                } else {
                    symbol
                }
            )
        }

        // remove white space inside parentheses of negative amounts
        if (value < 0 && text.startsWith("(")) {
            text = text.replace(Regex("""\(\s+"""), "(")
            text = text.replace(Regex("""\s+\)"""), ")")
        }

        // fix consecutive white spaces
        text = text.replace(Regex("\\s+"), " ");

        // trim drops padding that a leading or trailing " $symbol " leaves behind.
        text.trim()
    }


}
