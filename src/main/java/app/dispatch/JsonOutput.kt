/*
 * Serializes named values and arbitrary objects into one JSON object string, built by hand-written
 * string concatenation rather than a JSON library. appendValue adds one field at a time to a
 * builder, opening the object with "{" while state is 0 and separating later fields with ",";
 * buildValue closes it. writeValue dispatches on the runtime type, recursing for nested values,
 * lists, arrays, maps and bundles, and turns platform and domain types into objects with fixed
 * keys. String content goes through a single shared Escaper, whose 128-entry escape table is
 * filled once in the companion object.
 */
package app.dispatch

import android.content.ComponentName
import android.os.Build
import android.os.PersistableBundle
import app.capabilities.output.Acquirer
import app.capabilities.output.LoyaltyIdentifier
import app.capabilities.output.ReceiptKey
import app.util.Named
import app.util.SkewedTime
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.notAvailable
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class JsonOutput(type: OutputType<String> = OutputTypes.JSON, builder: StringBuilder? = null) : OutputBuilder<String>(OutputTypes.JSON, type) {

    /**
     * A builder passed in is appended to directly, so the caller who supplied it sees the text
     * grow as fields are added.
     */
    private val builder: StringBuilder = builder ?: StringBuilder()

    /**
     * Each element is written with no name; with `i++` evaluated first, the first element gets
     * index 0 and an empty separator, and later ones get ",". For example, [1, 2] gives "[1,2]",
     * and an empty iterable gives "[]".
     */
    private fun writeList(values: Iterable<Any?>): CharSequence {
        val sb = StringBuilder().append('[')
        var i = 0
        for (value in values) {
            sb.append(writeValue(null, value, i++, if (i == 1) "" else ","))
        }
        sb.append(']')
        return sb
    }

    /**
     * The result is the separator, then the quoted name and ":" when a name is given, then the
     * rendered value. Nested values pass an empty separator so that they come back bare.
     */
    private fun writeValue(name: String?, valueany: Any?, index: Int? = null, separator: String = ",", isString: Boolean = valueany is CharSequence, allowNull: Boolean = true): String {
        var value: Any?
        when (valueany) {
            null -> {
                // With allowNull false the whole field, including its separator and name, is
                // dropped rather than written as null.
                if (!allowNull) {
                    return ""
                }
                value = "null"
            }
            is Expandable -> value = apply(valueany, index).build()
            is OutputBuilder<*> -> value = writeValue(null, valueany.build(), index, "")
            is Output -> value = valueany.toOutput(
                outputType,
                index
            )
            is Country -> {
                // The closing brace is left off here because the next line appends it, either
                // together with a display field or on its own.
                value = "{\"alpha2\":\"${valueany.alpha2}\",\"alpha3\":\"${valueany.alpha3}\",\"numeric\":${valueany.numeric},\"language\":${writeValue(
                    null,
                    valueany.language,
                    null,
                     ""
                )}"
                value += formatCountry(valueany)?.let { ",\"display\":${escaper.quote(it)}}" } ?: "}"
            }
            is Currency -> {
                // The numeric code is only written on API levels above M.
                value = "{\"code\":\"${valueany.currencyCode}\"" + if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) ",\"numeric\":${valueany.numericCode}" else ""
                value += formatCurrency(valueany)?.let { ",\"display\":${escaper.quote(
                    it
                )}}" }?: "}"
            }
            is Date -> {
                // Epoch milliseconds, a UTC-formatted string and the quoted `Date.toString()` text
                // are written side by side; "display" is added only when formatDate returns
                // non-null.
                value = "{\"time\":${valueany.time},\"timeUtc\":\"${SkewedTime.TimeFormat.formatUtc(
                    valueany
                )}\",\"timeLocal\":${escaper.quote(valueany.toString())}"
                value += formatDate(valueany)?.let {",\"display\":${escaper.quote(it)}}"} ?: "}"
            }
            is TimeZone -> {
                // observesDaylightTime is only written on N and later.
                value = "{\"id\":\"${valueany.id}\"" + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ",\"observesDaylightTime\":${valueany.observesDaylightTime()}" else ""
                value += formatTimeZone(valueany)?.let {",\"display\":${escaper.quote(it)}}"} ?: "}"
            }
            is Amount -> {
                // The currency is rendered through the Currency branch and embedded as a nested
                // object.
                value = "{\"value\":${valueany.value},\"currency\":${writeValue(null, valueany.currency, null, "")}"
                value += formatAmount(valueany)?.let {",\"display\":\"${it}\"}"} ?: "}"
            }
            is Acquirer -> {
                value = "{\"id\":\"${valueany.id}\""
                // The name key is omitted entirely when the name is reported as not available.
                if (!valueany.name.notAvailable()) {
                    value += ",\"name\":\"${valueany.name}\"}"
                } else {
                    value += "}"
                }
            }
            is Aid -> {
                value = buildString {
                    append('{')
                    append("\"aid\":").append('"').append(valueany.aid).append('"')
                    append(',')
                    append("\"name\":").append('"').append(if(!valueany.scheme.notAvailable()) valueany.name else valueany.name).append('"')
                    // The scheme key is written only when the scheme is available.
                    if (!valueany.scheme.notAvailable()) {
                        append(',')
                        append("\"scheme\":").append('"').append(valueany.scheme).append('"')
                    }
                    append('}')
                }
            }
            is BatchType -> { value = "\"${valueany}\"" }
            is ReadOnlyChunkedList.ChunkRef -> { value = "{\"chunk\":${valueany.chunk},\"start\":${valueany.start},\"end\":${valueany.end},\"last\":${valueany.last},\"capped\":${valueany.capped}}" }
            is CallbackRecord.CallbackThread -> {
                // The flags are emitted only when true, so a consumer must treat a missing key as
                // false.
                value = "{\"id\":${valueany.id},\"name\":${writeValue(null, valueany.name, null, "")}"
                if (valueany.unexpected) value += ",\"unexpected\":true"
                if (valueany.main) value += ",\"main\":true"
                value += "}"
            }
            is Scheme -> {
                value = "{\"id\":${valueany.id}"
                if (!valueany.name.notAvailable()) {
                    value += ",\"name\":\"${valueany.name}\"}"
                } else {
                    value += "}"
                }
            }
            is SkewedTime -> {
                // Three Date objects are built from the server time, the device reference time and
                // the estimate, and each is rendered through the Date branch; the skew is written
                // as a bare number.
                value = "{\"server\":${writeValue(null, Date(valueany.time), null, "")}" +
                            ",\"device\":${writeValue(null, Date(valueany.referenceMillis), null, "")}" +
                            ",\"estimated\":${writeValue(null, Date(valueany.toTimestamp()), null, "")}" +
                            ",\"timeZone\":${writeValue(null, valueany.defaultTimeZone, null, "")}" +
                            ",\"skew\":${valueany.skewIn()}}"
            }
            is Locale -> { value = "{\"country\":\"${valueany.country}\",\"language\":\"${valueany.language}\"}" }
            is LoyaltyIdentifier -> { value = "{\"id\":\"${valueany.id}\",\"scheme\":${writeValue(null, valueany.scheme,
                null, "")},\"partialPan\":${valueany.partialPan?.let { escaper.quote(it) } ?: "null"},\"aid\":${writeValue(null, valueany.aid, null, "")}}" }
            is ReceiptKey -> { value = "{\"id\":\"${valueany.id}\",\"scheme\":${writeValue(null, valueany.scheme, null, "")}}" }
            is LocaleInfo -> { value = "{\"code\":\"${valueany.code}\"," +
                        "\"message\":${writeValue(null, valueany.label, null, "")}," +
                        "\"locale\":${writeValue(null, valueany.locale, null, "")}}" }
            is Pair<*, *> -> {
                // A null member drops its key. Both null gives the literal null, and only the
                // second present gives {"value":...}. Pair("a", 1) gives {"name":"a","value":1}.
                val name = if (valueany.first != null) "\"name\":${writeValue(null, valueany.first, null, "")}" else null
                val valuePart = if (valueany.second != null) "\"value\":${writeValue(null, valueany.second, null, "")}" else null
                value = if (valueany.first == null) {
                    if (valuePart == null) {
                        "null"
                    } else "{${valuePart}}"
                } else {
                    if (valuePart == null) "{${name}}" else "{${name},$valuePart}"
                }
            }
            is ComponentName -> { value = "{\"packageName\":\"${valueany.packageName}\",\"className\":\"${valueany.className}\"}" }
            is Named -> { value = "\"${valueany.name}\""}
            is Enum<*> -> { value = "\"${valueany.name}\""}
            is Class<*> -> { value = "\"${valueany.name}\""}
            is Collection<*> -> { value = writeList(valueany) }
            is Array<*> -> { value = writeList(valueany.asList()) }
            is IntArray -> { value = writeList(valueany.asList()) }
            is LongArray -> { value = writeList(valueany.asList()) }
            is ByteArray -> { value = writeList(valueany.asList()) }
            is ShortArray -> { value = writeList(valueany.asList()) }
            is DoubleArray -> { value = writeList(valueany.asList()) }
            is CharArray -> { value = writeList(valueany.asList()) }
            is BooleanArray -> { value = writeList(valueany.asList()) }
            is Map<*, *> -> {
                // The opening brace is written as the separator of the first entry, or on its own when there are none.
                value = StringBuilder()
                // The key is stringified with toString, so a null key becomes the name "null".
                var i = 0
                for ((key, mapValue) in valueany) {
                    value.append(writeValue(key.toString(), mapValue, i++, if (i == 1) "{" else ","))
                }
                // No entry wrote the opening brace, so an empty map still yields "{}".
                if (i == 0) value.append('{')
                value.append('}')
            }
            is PersistableBundle -> {
                value = StringBuilder()
                var i = 0
                for (key in valueany.keySet()) {
                    // Entries are looked up by key through the bundle's get, in keySet order.
                    value.append(writeValue(key, valueany[key], i++, if (i == 1) "{" else ","))
                }
                if (i == 0) value.append('{')
                value.append('}')
            }
            is CharSequence -> value = escaper.quote(valueany)
            else -> {
                // With isString the value is wrapped in quotes without going through the escaper;
                // otherwise its toString is used as is in the concatenation below, so numbers and
                // booleans appear bare.
                if (isString) {
                    value = StringBuilder().append('"').append(valueany).append('"').toString()
                } else {
                    value = valueany
                }
            }
        }

        // Without a name only the separator is prepended, as list elements and nested values need.
        return (if (name == null) separator else separator + quoteName(name) + ":") + value
    }

    /**
     * Uses the same escape table as Escaper.quote but always quotes, with no pass-through for text
     * in braces.
     */
    private fun quoteName(name: CharSequence): String {
        val sb = StringBuilder().append('"')
        for (c in name) {
            when {
                c.code < 128 -> sb.append(escapes[c.code] ?: c)
                c == '\u2028' -> sb.append("\\u2028")
                c == '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    override fun appendValue(
        name: String,
        value: Any?,
        allowNull: Boolean
    ) {
        // The first field carries "{" as its separator, so the object is opened lazily by
        // whichever field comes first.
        builder.append(
            writeValue(
                name,
                value,
                null,
                if (state == 0) "{" else ",",
                value is CharSequence,
                allowNull
            )
        )
    }

    override fun copy(): JsonOutput {
        // The copy keeps the output type but starts with a fresh builder, so no fields already
        // appended are carried over.
        return JsonOutput(outputType)
    }

    override fun buildValue(): String {
        // The brace is appended to the builder itself rather than to a copy.
        return builder.append('}').toString()
    }

    override fun toString(): String {
        // Shows the text appended so far, without the closing brace that buildValue adds.
        return outputType.toString() + "=" + builder
    }

    class Escaper {
        private fun isQuoted(seq: CharSequence): Boolean {
            return if (seq.isNotEmpty()) {
                // Text starting with "{" and ending with "}" counts as already-rendered JSON;
                // empty text never does.
                seq[0] == '{' && seq[seq.length - 1] == '}'
            } else {
                false
            }
        }

        /** Quotes and escapes [seq] as a JSON string; text already wrapped in braces is passed through as is. */
        fun quote(seq: CharSequence): String {
            if (isQuoted(seq)) return seq.toString()

            val length = seq.length
            val sb = StringBuilder().append("\"")
            var start = 0
            var i = 0
            // `start` marks the first character not yet copied, so runs that need no escaping are
            // copied in one append. For a"b the quote is found with i = 2, "a" is flushed, \" is
            // appended, start becomes 2, and the tail "b" is flushed after the loop.
            while (i < length) {
                val c = seq[i]
                i++
                val o = if (c.code < 128) {
                    // ASCII characters with no table entry, and any non-ASCII character other than
                    // U+2028 and U+2029, are left in place to be copied later as part of a run.
                    escapes[c.code] ?: continue
                } else if (c == '\u2028') {
                    "\\u2028"
                } else if (c == '\u2029') {
                    "\\u2029"
                } else {
                    continue
                }
                if (start < i - 1) sb.append(seq, start, i - 1)
                sb.append(o)
                start = i
            }

            // Flushes the unescaped run that follows the last escape.
            if (start < length) sb.append(seq, start, length)
            return sb.append("\"").toString()
        }
    }

    private companion object {
        /**
         * Indexed by character code; a null entry means the character is written unchanged.
         */
        private val escapes = arrayOfNulls<String>(128)
        private val escaper = Escaper()

        init {
            run {
                var i = 0
                while (i <= 0x1f) {
                    escapes[i] = String.format("\\u%04x", i)
                    i++
                }
            }

            escapes['"'.code] = "\\\""
            escapes['\\'.code] = "\\\\"
            escapes['\t'.code] = "\\t"
            escapes['\b'.code] = "\\b"
            escapes['\n'.code] = "\\n"
            escapes['\r'.code] = "\\r"
        }
    }
}
