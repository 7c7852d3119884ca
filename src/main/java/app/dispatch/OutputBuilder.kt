/*
 * Builds an output value of type T through key/value appends and allows only one build. Subclasses
 * supply the storage (appendValue), the result (buildValue) and duplication (copy). apply works on
 * a copy, so a template builder can be reused. The format helpers return text only when the output
 * type is localised, using that type's destructured components; otherwise they return null.
 */
package app.dispatch

import app.capabilities.output.AmountFormatter
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.delegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import java.text.DateFormat
import java.util.Currency
import java.util.Date
import java.util.TimeZone

abstract class OutputBuilder<out T> internal constructor(type: OutputType<T>, val outputType: OutputType<@UnsafeVariance T>) {

    init {
        // The type passed in must equal the delegate of outputType, or construction fails.
        check(type == outputType.delegate()) { "$type != $outputType" }
    }

    /** Build state: 0 - Initial; 1 - To be built; 2 - Built. */
    private var buildState = 0

    /** Cached format instance. */
    private var dateFormat: DateFormat? = null

    abstract fun buildValue(): T

    abstract fun copy(): OutputBuilder<T>

    abstract fun appendValue(key: String, value: Any?, indexed: Boolean)

    val state get() = buildState

    val localisedType get() = outputType as? LocalisedOutputType<@UnsafeVariance T>

    private fun checkNotBuilt() {
        if (buildState == 2) {
            throw IllegalStateException("already built")
        }
    }

    /**
     * The expandable writes into a copy, so this builder stays unchanged and can serve again as a
     * template.
     */
    fun apply(expandable: Expandable, selectionMask: Int?): OutputBuilder<T> {
        val builder = copy()
        expandable.convertResult(builder, selectionMask)
        return builder
    }

    /**
     * Rejected after build; each append moves the state to 1.
     */
    fun append(key: String, value: Any?, quote: Boolean? = null, indexed: Boolean = true) = also {
        checkNotBuilt()
        appendValue(key, value, indexed)

        buildState = 1
    }

    /**
     * Null values are skipped unless includeNull is set.
     */
    fun append2(key: String, value: Any?, quote: Boolean? = null, includeNull: Boolean = false) = if (value != null || includeNull) append(key, value, quote) else this

    fun <V> appendIf(key: String, value: V, quote: Boolean? = null, indexed: Boolean = true, predicate: (V) -> Boolean) = when {
        predicate(value) -> append(key, value, quote, indexed)
        else -> this
    }

    /**
     * Throws on a second call, because the state is already 2.
     */
    fun build(): T {
        checkNotBuilt()
        buildState = 2
        return buildValue()
    }

    fun formatAmount(amount: Amount): String? = localisedType?.run {
        AmountFormatter.format(amount, component1(), component2())
    }

    fun formatCountry(country: Country): String? = localisedType?.run {
        country.forDisplayCountry(component1())
    }

    fun formatCurrency(currency: Currency): String? = localisedType?.run {
        currency.getDisplayName(component1())
    }

    fun formatDate(date: Date): String? = localisedType?.run {
        val locale = component1()
        // Created on first use and cached, then reused by later calls on this builder.
        val formatter = dateFormat ?: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)
                .also { dateFormat = it }
        formatter?.format(date)
    }

    fun formatTimeZone(zone: TimeZone): String? = localisedType?.run {
        zone.getDisplayName(component1())
    }

}
