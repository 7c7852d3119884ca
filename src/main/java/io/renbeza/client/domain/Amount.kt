package io.renbeza.client.domain

import app.capabilities.output.AmountFormatter
import io.renbeza.client.meta.support.Amounts
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * Comparison, equality and hashing all go through AmountFormatter, so they stay consistent with
 * one another.
 */
class Amount(val value: Long, val currency: Currency) : Comparable<Amount> {
	private val doubleValue = AmountFormatter.toDouble(this)

	/**
	 * The code is trimmed first, then Currencies.of throws IllegalArgumentException if it is not a
	 * known three-letter code.
	 */
	constructor(value: Long, currency: String) : this(value, Currencies.of(currency.trim()))

	/** The amount in minor units of its currency. */
	val minor: Long get() = value

	/** The amount in major units of its currency. */
	val major: BigDecimal get() = BigDecimal.valueOf(value, currency.defaultFractionDigits.coerceAtLeast(0))

	fun copy(minor: Long = this.minor, currency: Currency = this.currency) = Amount(minor, currency)

	/** Adds [other], if given, to this amount; both must be in the same currency. */
	operator fun plus(other: Amount?): Amount =
		if (other == null) this else copy(minor = Amounts.checkCurrency(this, other).minor + other.minor)

	/** Subtracts [other], if given, from this amount; both must be in the same currency. */
	operator fun minus(other: Amount?): Amount =
		if (other == null) this else copy(minor = Amounts.checkCurrency(this, other).minor - other.minor)

	fun negated(): Amount = copy(minor = -minor)

	/** This amount divided by [divisor], rounded toward zero in minor units. */
	operator fun div(divisor: Int): Amount = copy(minor = minor / divisor)

	/**
	 * Formats this amount for display in [locale]; [currencyDisplay] 1 shows the currency code, 2 the
	 * currency symbol and any other value no currency.
	 */
	@JvmOverloads
	fun forDisplay(locale: Locale? = null, currencyDisplay: Int = 1): String =
		AmountFormatter.format(this, locale, currencyDisplay)

	override fun compareTo(other: Amount): Int {
		return AmountFormatter.compareAmounts(this, other)
	}

	override fun equals(other: Any?): Boolean {
		return AmountFormatter.equalsAmount(this, other)
	}

	override fun hashCode(): Int {
		return AmountFormatter.hashAmount(this)
	}

	override fun toString(): String {
		return "$value $currency"
	}

	companion object
}
