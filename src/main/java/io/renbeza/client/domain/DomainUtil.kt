@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import android.icu.util.CurrencyAmount
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.support.Amounts
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import kotlin.math.abs

//
// Amount conversions
//

/** Converts this amount to an ICU [CurrencyAmount]. **/
fun Amount.toCurrencyAmount(): CurrencyAmount =
        CurrencyAmount(major, currency.toIcuCurrency())

/** Converts this currency to the ICU currency with the same currency code. **/
fun Currency.toIcuCurrency(): android.icu.util.Currency =
        android.icu.util.Currency.getInstance(currencyCode)

/** Returns the number of this amount as [BigDecimal], going via its string form if it is not one already. **/
@InternalRenbezaApi
internal fun CurrencyAmount.toBigDecimal(): BigDecimal =
        number as? BigDecimal ?: BigDecimal(number.toDouble().toString())

/** Converts this ICU currency to a [Currency]. **/
fun android.icu.util.Currency.toCurrency(): Currency =
        Currencies.of(this)

/** Converts this ICU currency amount to an [Amount], using [mode] for rounding. **/
@JvmOverloads
fun CurrencyAmount.toAmount(
        mode: RoundingMode = RoundingMode.UNNECESSARY,
): Amount =
        amountOf(toBigDecimal(), currency, mode)

operator fun Amount.component1() = minor

operator fun Amount.component2() = currency

operator fun Amount.component3() = major

/**
 * The shorthand notation for constructing an [Amount] for the given [minor] units and [currency].
 * The [currency] is resolved by [Currencies.of].
 */
fun amountOf(
        minor: Long,
        currency: Any?,
): Amount =
        Amount(minor, Currencies.of(currency))

/** @see [amountOf] **/
fun amountOf(
        major: Double,
        currency: Any?,
        mode: RoundingMode,
): Amount =
        amountOf(BigDecimal("$major"), currency, mode)

/**
 * The shorthand notation for constructing an [Amount] for the given [major] decimal amount and
 * [currency], using [mode] for rounding. The [currency] is resolved by [Currencies.of].
 */
@DelicateRenbezaApi
fun amountOf(
        major: BigDecimal,
        currency: Any?,
        mode: RoundingMode,
): Amount =
        Amounts.amountOf(major, Currencies.of(currency), mode)

/**
 * Appends the given digit to the minor units of this amount. If the given digit cannot be converted
 * to an integer or the result is not a valid number, the minor units stay unchanged.
 *
 * The result is coerced to at most [maxMinor], if given.
 */
@JvmOverloads
fun Amount.appendDigit(digit: Char, maxMinor: Long? = null) =
        digit.digitToIntOrNull()?.let { appendDigit(it, maxMinor) } ?: this

/** @see Amount.appendDigit **/
@JvmOverloads
fun Amount.appendDigit(digit: Int, maxMinor: Long? = null): Amount {
    // Any failure to build the new value falls back to this amount, so a bad digit leaves minor
    // unchanged.
    val appended = try {
        // Only the last decimal digit of the argument is used; minor 123 with digit 4 gives 1234,
        // and digit 14 also gives 1234. A negative digit yields text such as "123-4", which fails
        // to parse.
        copy(minor = ("" + minor + digit % 10).toLong())
    } catch (e: NumberFormatException) {
        // Reached when the joined digits overflow Long or do not parse, keeping the previous
        // amount.
        this
    }
    // The cap is applied even when no digit was appended; a null maxMinor leaves the value as is.
    return appended.coerceAtMost(maxMinor)
}

/**
 * Deletes the last digit of the minor amount. When the last remaining digit has been deleted, the
 * minor units become zero.
 *
 * If a digit was deleted, the result is coerced to at least [minMinor], if given.
 */
@JvmOverloads
fun Amount.deleteDigit(minMinor: Long? = null): Amount {
    var copy = this
    // Zero and negative amounts are returned unchanged and are not coerced.
    if (minor > 0) {
        // Drops the last decimal digit, so 1234 becomes 123. A single digit such as 5 leaves an
        // empty string, which is read as 0.
        copy = this.copy(minor = minor.toString().dropLast(1).let {
            it.ifBlank { "0" }
        }.toLong()).coerceAtLeast(minMinor)
    }
    return copy
}

/**
 * The currency of minAmount is checked against this amount before its minor units are used as the
 * floor; a null minAmount means no floor.
 */
fun Amount.coerceAtLeast(minAmount: Amount?): Amount =
        Amounts.checkCurrency(this, minAmount).coerceAtLeast(minAmount?.minor)

/**
 * When minMinor is set and its absolute value is at least minor, the result takes minMinor itself,
 * sign included. With minor 50 and minMinor 100 the result is 100.
 */
fun Amount.coerceAtLeast(minMinor: Long?): Amount =
        if (minMinor != null && abs(minMinor) >= minor) {
            copy(minor = minMinor)
        } else {
            this
        }

/**
 * The currency of maxAmount is checked against this amount before its minor units are used as the
 * cap; a null maxAmount means no cap.
 */
fun Amount.coerceAtMost(maxAmount: Amount?): Amount =
        Amounts.checkCurrency(this, maxAmount).coerceAtMost(maxAmount?.minor)

/**
 * When maxMinor is set and its absolute value is at most minor, the result takes maxMinor. With
 * minor 1234 and maxMinor 999 the result is 999.
 */
fun Amount.coerceAtMost(maxMinor: Long?): Amount =
        if (maxMinor != null && abs(maxMinor) <= minor) {
            copy(minor = maxMinor)
        } else {
            this
        }

/**
 * Return a logical label based on this string. The string is converted to lower case and a leading
 * `io.renbeza.` is stripped. The resulting label must consist of lower case letters [a-z] and dots,
 * starting and ending with a letter, else an [IllegalArgumentException] is thrown, mentioning
 * [given] if set.
 */
@InternalRenbezaApi
fun String.checkLabel(given: Any? = null): String {
    // 11 is the length of "io.renbeza.", so "IO.Renbeza.Foo.Bar" becomes "foo.bar".
    val label = this.lowercase().let {
        if (it.startsWith("io.renbeza.")) it.drop(11) else it
    }

    // Requires at least three characters, a letter at both ends, and only letters and dots in
    // between.
    if (!label.matches("[a-z][.a-z]+[a-z]".toRegex()))
        throw IllegalArgumentException("invalid label: '$label'${if (given != null) " != '$given'" else ""}")

    return label
}

//
// Integrator
//

/**
 * Shorthand to create a builder initialised from this integrator.
 *
 * @see [Integrator.Builder]
 */
fun Integrator.builder(): Integrator.Builder =
        Integrator.Builder(this)

/**
 * Shorthand notation for creating a builder from the given [integrator] with the given [target] app,
 * [id] and [secret].
 *
 * @see [Integrator.Builder]
 */
@JvmOverloads
fun builderForTarget(
        integrator: Integrator,
        target: RenbezaTarget,
        id: String,
        secret: IntArray? = null,
): Integrator.Builder =
        integrator.builder().target(target).id(id).secret(secret, true)

/**
 * Destructuring order is fixed by these component numbers; reordering them silently changes the
 * meaning of existing destructuring code.
 */
operator fun Integrator.component1() = id

operator fun Integrator.component2() = merchant

operator fun Integrator.component3() = credentials

operator fun Integrator.component4() = environment

operator fun Integrator.component5() = target

operator fun Integrator.component6() = targetApps

operator fun Integrator.component7() = label

//
// Tipping
//

operator fun Tip.component1() = amount

operator fun Tip.component2() = employeeReference

operator fun TippingVariant.component1() = name

operator fun TippingVariant.component2() = total

operator fun TippingVariant.component3() = beforeTap

operator fun TippingVariant.component4() = unknown

/**
 * Shorthand method for constructing tipping options handled by the POS app.
 */
fun posAppTippingOptionsOf(
        variant: TippingVariant,
        maxAmount: Double = 100.0,
        decimalOptions: List<Double>? = null,
        currency: String? = null,
): TippingLocalOptions =
        Tipping.Factory.of(variant, maxAmount, decimalOptions, currency)

/**
 * Shorthand method for constructing tipping options handled by the Renbeza app.
 */
fun renbezaAppTippingOptionsOf(
        receiptReference: String? = null,
): TippingRemoteOptions =
        Tipping.Factory.of(receiptReference)

/**
 * Shorthand method for constructing a [Tipping] configuration object.
 *
 * @see [posAppTippingOptionsOf]
 */
fun tippingOf(
        variant: TippingVariant,
        maxAmount: Double = 100.0,
        decimalOptions: List<Double>? = null,
        currency: String? = null,
): TippingLocalOptions =
        posAppTippingOptionsOf(variant, maxAmount, decimalOptions, currency)

/**
 * Shorthand method for constructing a [Tipping] configuration object with tipping turned off.
 *
 * @see [tippingOf]
 */
fun tippingOff(): TippingOff =
        Tipping.Factory.off()

/**
 * Shorthand method for constructing a [Tipping] configuration object.
 *
 * @see [renbezaAppTippingOptionsOf]
 */
fun tippingOf(
        receiptReference: String? = null,
): TippingRemoteOptions =
        renbezaAppTippingOptionsOf(receiptReference)


/**
 * Returns the total amount of all tips in the given collection of transactions. If there are no
 * tips, then `null` is returned.
 */
fun Collection<Transaction>?.tips(): Amount? {
    // A null collection and an empty one are handled alike.
    if (this.isNullOrEmpty()) {
        return null
    }

    // Stays null until the first transaction with a tip, so null is returned whenever no
    // transaction has a tip, not only for an empty collection.
    var total: Amount? = null

    this.forEach { transaction ->
        transaction.tip?.let { tip ->
            total = if (total == null) {
                // The first tip seeds the total, so there is no zero amount to pick a currency
                // for.
                tip.amount
            } else {
                total!! + tip.amount
            }
        }
    }

    return total
}

/**
 * Groups the amounts of tips by employee reference.
 *
 * @see [tips]
 */
fun Collection<Transaction>?.tipsPerEmployee(): Map<String?, Amount> =
        tipsPerEmployee(LinkedHashMap<String?, Amount>())

/**
 * Groups the amounts of tips by employee reference into the given [result].
 *
 * @see [tips]
 */
fun <M : MutableMap<String?, Amount>> Collection<Transaction>?.tipsPerEmployee(result: M): M {
    // The given map is returned as is, so existing entries in it survive.
    if (this.isNullOrEmpty()) {
        return result
    }

    // A null employee reference is a valid key and collects the tips that have no reference.
    // Entries keep first-seen order with the default LinkedHashMap.
    this.forEach { transaction ->
        transaction.tip?.let { tip ->
            result[tip.employeeReference] = tip.amount + result[tip.employeeReference]
        }
    }

    return result
}
