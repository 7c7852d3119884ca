/*
 * Flattens arbitrary values into a PersistableBundle for the bundle output type. Each value goes
 * through one recursive appendValue dispatch. Structured domain, platform and time objects become
 * several dotted sub-keys under the caller's key. Collections, arrays and maps become nested
 * bundles. Every write goes through one BundleBuilder that wraps either the caller's bundle or a
 * new one. buildValue hands back that same bundle, so all appends made before it are visible in
 * the result.
 */
package app.dispatch

import android.content.ComponentName
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.PersistableBundle
import app.capabilities.output.Acquirer
import app.capabilities.output.LoyaltyIdentifier
import app.capabilities.output.ReceiptKey
import app.component.query.BundleBuilder
import app.util.Named
import app.util.SkewedTime
import app.util.TimeFormat
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.ChunkedList
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Scheme
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("MemberVisibilityCanBePrivate")
class BundleOutput(
    type: OutputType<PersistableBundle> = OutputTypes.BUNDLE,
    bundle: PersistableBundle? = null
) : OutputBuilder<PersistableBundle>(OutputTypes.BUNDLE, type) {

    /**
     * All appends write into this single builder; when a bundle is passed in, its existing entries
     * stay and same-named keys are replaced.
     */
    private val writer = BundleBuilder(bundle ?: PersistableBundle())

    override fun appendValue(key: String, value: Any?, includeNull: Boolean) =
        appendValue(writer, key, value, includeNull)

    /**
     * The copy keeps the output type but gets a fresh empty bundle, so nothing appended so far
     * carries over.
     */
    override fun copy(): BundleOutput = BundleOutput(outputType)

    override fun buildValue(): PersistableBundle = writer.bundle

    override fun toString(): String = "$outputType=$writer"

    /**
     * Elements are stored in a child bundle under their position as a string key, so [a, b] under
     * "xs" becomes xs -> {"0": a, "1": b}. No index argument is passed, so nested Expandable or
     * Output elements get a null index.
     */
    private fun appendIterable(writer: BundleBuilder, key: String, value: Iterable<*>) {
        val subWriter = BundleBuilder()
        for ((index, item) in value.withIndex()) {
            appendValue(subWriter, index.toString(), item)
        }
        writer[key] = subWriter.bundle
    }

    /**
     * Structured types either write their fields under "key.field" and return early, or set
     * `resolved`, which is stored once at the key. Nested field calls use the default
     * includeNull=false, so a null field simply produces no sub-key.
     */
    private fun appendValue(
        writer: BundleBuilder,
        key: String,
        value: Any?,
        includeNull: Boolean = false,
        index: Int? = null
    ) {
        val resolved = when (value) {
            // A null is stored as the string "null" only when asked for. Otherwise the `return`
            // leaves the bundle untouched.
            null -> if (includeNull) "null" else return
            is Expandable -> apply(value, index).build()
            is OutputBuilder<*> -> return appendValue(writer, key, value.build(), includeNull, index)
            is Output -> value.toOutput(outputType, index)
            is Country -> {
                // For key "country" this writes "country.alpha2", "country.alpha3",
                // "country.numeric", the expanded language fields and an optional
                // "country.display".
                writer[key + ".alpha2"] = value.alpha2
                writer[key + ".alpha3"] = value.alpha3
                writer[key + ".numeric"] = value.numeric

                appendValue(writer, key + ".language", value.language)

                formatCountry(value)?.also { writer[key + ".display"] = it }
                return
            }
            is Currency -> {
                writer[key + ".code"] = value.currencyCode

                // The numeric code is written only when the API level is above M, i.e. from level
                // 24.
                if (SDK_INT > Build.VERSION_CODES.M) {
                    writer[key + ".numeric"] = value.numericCode
                }

                formatCurrency(value)?.also { writer[key + ".display"] = it }
                return
            }
            is Date -> {
                // Writes the epoch millis, a UTC string from TimeFormat and Date.toString(), which
                // uses the device's default zone.
                writer[key + ".time"] = value.time
                writer[key + ".timeUtc"] = TimeFormat.formatUtc(value)
                writer[key + ".timeLocal"] = value.toString()

                formatDate(value)?.also { writer[key + ".display"] = it }
                return
            }
            is TimeZone -> {
                writer[key + ".id"] = value.id

                // Written only when the API level is above N, i.e. from level 25.
                if (SDK_INT > Build.VERSION_CODES.N) {
                    writer[key + ".observesDaylightTime"] = value.observesDaylightTime()
                }

                formatTimeZone(value)?.let { writer[key + ".display"] = it }
                return
            }
            is Amount -> {
                writer[key + ".value"] = value.value
                // The currency expands recursively, giving keys such as "price.currency.code" next
                // to "price.value".
                appendValue(writer, key + ".currency", value.currency)

                formatAmount(value)?.let { writer[key + ".display"] = it }
                return
            }
            is Acquirer -> {
                writer[key + ".id"] = value.id
                writer[key + ".name"] = value.name
                return
            }
            is Aid -> {
                writer[key + ".aid"] = value.aid
                writer[key + ".name"] = value.name
                writer[key + ".scheme"] = value.scheme
                return
            }
            is ChunkedList.Chunk -> {
                writer[key + ".chunk"] = value.chunk
                writer[key + ".start"] = value.start
                writer[key + ".end"] = value.end
                writer[key + ".last"] = value.last
                writer[key + ".capped"] = value.capped
                return
            }
            is CallbackStat.Thread -> {
                writer[key + ".id"] = value.id
                writer[key + ".name"] = value.name
                // Both flags are written only when true, so a missing key means false.
                if (value.unexpected) writer[key + ".unexpected"] = true
                if (value.main) writer[key + ".main"] = true
                return
            }
            is Locale -> {
                writer[key + ".country"] = value.country
                writer[key + ".language"] = value.language
                return
            }
            is LoyaltyIdentifier -> {
                writer[key + ".id"] = value.id
                writer[key + ".partialPan"] = value.partialPan
                appendValue(writer, key + ".scheme", value.scheme)
                appendValue(writer, key + ".aid", value.aid)
                return
            }
            is ReceiptKey -> {
                writer[key + ".id"] = value.id
                appendValue(writer, key + ".scheme", value.scheme)
                return
            }
            is Scheme -> {
                writer[key + ".id"] = value.id
                writer[key + ".name"] = value.name
                return
            }
            is SkewedTime -> {
                // Each Date expands into its own sub-keys, so key "t" yields "t.server.time",
                // "t.device.timeUtc", "t.estimated.timeLocal" and so on.
                appendValue(writer, key + ".server", Date(value.time))
                appendValue(writer, key + ".device", Date(value.referenceMillis))
                appendValue(writer, key + ".estimated", Date(value.toTimestamp()))
                appendValue(writer, key + ".timeZone", value.defaultTimeZone)
                writer[key + ".skew"] = value.skewIn()
                return
            }
            is LocaleInfo -> {
                writer[key + ".code"] = value.code
                writer[key + ".message"] = value.label
                // The locale is expanded after the code and label have been written, under
                // "key.locale.country" and "key.locale.language".
                return appendValue(writer, key + ".locale", value.locale)
            }
            is Pair<*, *> -> {
                appendValue(writer, key + ".name", value.first)
                return appendValue(writer, key + ".value", value.second)
            }
            is ComponentName -> {
                writer[key + ".packageName"] = value.packageName
                writer[key + ".className"] = value.className
                return
            }

            is Named -> return writer.set(key, value.name)
            is Enum<*> -> return writer.set(key, value.name)
            is Class<*> -> return writer.set(key, value.name)
            is Collection<*> -> return appendIterable(writer, key, value)
            is Array<*> -> return appendIterable(writer, key, value.asList())
            is IntArray -> return appendIterable(writer, key, value.asList())
            is LongArray -> return appendIterable(writer, key, value.asList())
            is ByteArray -> return appendIterable(writer, key, value.asList())
            is ShortArray -> return appendIterable(writer, key, value.asList())
            is DoubleArray -> return appendIterable(writer, key, value.asList())
            is CharArray -> return appendIterable(writer, key, value.asList())

            is BooleanArray -> return appendIterable(writer, key, value.asList())
            is Map<*, *> -> {
                // Entries are keyed by the map key's toString(), so two keys with the same text
                // collide and the later entry wins. The entry's position is passed as the index.
                val subWriter = BundleBuilder()
                for ((index, entry) in value.entries.withIndex()) {
                    appendValue(subWriter, entry.key.toString(), entry.value, index = index)
                }
                return writer.set(key, subWriter.bundle)
            }
            else -> return writer.set(key, value)
        }

        // Reached only from the null, Expandable and Output branches; every other branch has
        // already written its value and returned.
        writer[key] = resolved
    }
}

/**
 * Lets `writer[key] = value` accept any value by sending it to put, which handles the actual
 * storage.
 */
private operator fun BundleBuilder.set(key: String, value: Any?) {
    put(key, value)
}
