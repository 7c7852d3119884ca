@file:JvmName("OutputUtil")

package io.renbeza.client

import io.renbeza.client.domain.Country
import java.util.Locale
import org.json.JSONObject

/**
 * Unwraps nested localised wrappers down to the plain type.
 */
fun <T> OutputType<T>.delegate(): OutputType<T> = if (this is LocalisedOutputType) this.delegate.delegate() else this

inline operator fun LocalisedOutputType<*>.component1(): Locale = locale
inline operator fun LocalisedOutputType<*>.component2(): Int = displayCurrency

// Accepts a Locale directly, or anything a Country can be looked up from.
fun <T> OutputType<T>.localised(pin: Any?, displayCurrency: Int?): OutputType<T> {
	// A non-Locale pin that matches no country leaves the type unlocalised.
	val locale = pin as? Locale ?: Country.Countries.get(pin)?.locale()
	return localised(locale, displayCurrency)
}

fun <T> OutputType<T>.localised(locale: Locale?, displayCurrency: Int? = null): OutputType<T> =
	if (locale == null) this else run {
		val localised = this as? LocalisedOutputType<T>
		// Missing displayCurrency defaults to 1, so a later call with null equals one with 1.
		val currencyDisplay = displayCurrency ?: 1
		val base = localised?.delegate()
		// Returns the same instance when nothing would change, avoiding a new wrapper.
		if (localised != null && base == this && localised.locale == locale && localised.displayCurrency == currencyDisplay) this
		else LocalisedOutputType(base ?: this, locale, currencyDisplay)
	}

fun Output?.toShortString(): String? = this?.toOutput(OutputTypes.SHORT_STRING)

fun Output?.toJson(pin: Any? = null, displayCurrency: Int? = null, style: Int? = null): String? =
	this?.toOutput(OutputTypes.JSON.localised(pin, displayCurrency), style)

/**
 * The JSON of [output]; see [toJson].
 */
fun toJson(output: Output?): String? = output.toJson()

fun Output?.toCsv(): String? = this?.toOutput(OutputTypes.CSV)

/**
 * The JSON of this output, [index] going to the output as its level.
 */
fun Output?.toJson(index: Int): String? = this?.toOutput(OutputTypes.JSON, index)

/**
 * The JSON of this output as an object; see [toJson].
 */
fun Output?.toJsonObject(index: Int? = null): JSONObject? = this?.toOutput(OutputTypes.JSON, index)?.let { JSONObject(it) }

/**
 * A JSON array of the JSON of each output in this list; other elements are null.
 */
fun List<*>?.toJson(pin: Any? = null, displayCurrency: Int? = null): String? =
	this?.joinToString(",", "[", "]") { (it as? Output).toJson(pin, displayCurrency) ?: "null" }

/**
 * The CSV of each output in this list, one per line.
 */
fun List<*>?.toCsv(): String? = this?.joinToString("\n") { (it as? Output).toCsv().orEmpty() }
