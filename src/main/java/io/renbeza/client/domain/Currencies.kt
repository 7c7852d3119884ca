/*
 * Resolves java.util.Currency from numeric or alphabetic codes, locales, countries or other
 * currency objects. The get functions return null when nothing matches, while of throws
 * IllegalArgumentException. The Any-based get picks a lookup by the value's type, and only numeric
 * lookups are cached.
 */
package io.renbeza.client.domain

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object Currencies {

	/**
	 * This date is fixed when Currencies is first loaded, so a currency counts only if it was in
	 * use at that moment.
	 */
	private val availabilityDate = Date()
	private val cache = ConcurrentHashMap<Int, Currency>()

	@JvmStatic
	operator fun get(code: Int): Currency? {
		val currency = cache[code]
		if (null != currency) {
			return currency
		}
		// Numeric lookup relies on android.icu, so at API level M and below every numeric code
		// gives null.
		if (SDK_INT > Build.VERSION_CODES.M) {
			android.icu.util.Currency.getAvailableCurrencies().forEach { availableCurrency ->
				val currencyCode = availableCurrency.currencyCode
				if (availableCurrency.numericCode == code) {
					if (android.icu.util.Currency.isAvailable(currencyCode, availabilityDate, availabilityDate)) {
						val instance = Currency.getInstance(currencyCode)
						// Only hits are cached; a code that finds no match is scanned again on
						// every call.
						cache[code] = instance
						return instance
					}
				}
			}
		}
		return null
	}

	@JvmStatic
	operator fun get(
		value: Any?,
		onNoMatch: (() -> Currency)? = null,
	): Currency? {
		val currency = when {

			value is Currency -> {
				value
			}

			SDK_INT > Build.VERSION_CODES.M && value is android.icu.util.Currency -> {
				get(value.currencyCode)
			}

			// Digit-only text such as "978" takes the numeric path; numbers too large for Int give
			// null.
			value is CharSequence && value.digitsOnly() -> {
				try {
					get(value.toString().toInt())
				} catch (ex: NumberFormatException) {
					null
				}
			}

			value is CharSequence -> {
				get(value.toString())
			}

			value is Number -> {
				get(value.toInt())
			}

			value is java.util.Locale -> {
				try {
					Currency.getInstance(value)
				} catch (ex: Exception) {
					null
				}
			}

			value is Country -> {
				get(value.locale())
			}

			else -> null
		}

		// The fallback runs only when no currency was resolved.
		return currency ?: onNoMatch?.invoke()
	}

	@JvmStatic
	operator fun get(code: String): Currency? {
		// Only three-character codes are tried, and they are uppercased first, so "eur" resolves
		// while "EURO" gives null.
		if (code.length == 3) {
			try {
				return Currency.getInstance(code.uppercase(Locale.US))
			} catch (ignore: IllegalArgumentException) {
			}
		}
		return null
	}

	@JvmStatic
	@Throws(IllegalArgumentException::class)
	fun of(code: String): Currency {
		return get(code) ?: throw IllegalArgumentException("!$code")
	}

	@JvmStatic
	@Throws(IllegalArgumentException::class)
	fun of(value: Any?): Currency {
		return get(value) ?: throw IllegalArgumentException("!$value")
	}

}
