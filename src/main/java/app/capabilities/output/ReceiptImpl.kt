/*
 * Lays out a receipt's field map as fixed-width text blocks and also feeds it into structured
 * outputs: JSON, CSV, a bundle and a short description. Text output runs from format or toOutput
 * through ReceiptOutputs.textBody to blockText, rangeText and rowAt. Each numbered row there is a
 * tree of FieldRow, TextRow, ComposedRow and CombinedRow nodes, and FieldRow reads values back
 * through fieldValue and fieldLabel. Rows are cached per index. The default 24-column text and the
 * JSON string are cached lazily, and the JSON copy is used only while posData is null. Structured
 * outputs go through ReceiptOutputs.fillFields, which writes the properties and the
 * Receipt.Keys.fields entries into an OutputBuilder.
 */
package app.capabilities.output

import android.os.PersistableBundle
import app.dispatch.BundleOutput
import app.dispatch.CsvWriter
import app.dispatch.Expandable
import app.dispatch.JsonOutput
import app.dispatch.OutputRenderer
import app.dispatch.OutputBuilder
import app.dispatch.DetailedFailure
import app.util.describeNamed
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.localised
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.ReceiptId
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.notAvailable
import java.util.Locale
import java.util.Objects

/**
 * fields maps keys to a (label, value) pair, either of which may be null. Lookups upper-case the
 * requested key with Locale.ROOT, so only upper-case map keys can ever be found.
 */
class ReceiptImpl(
    override val requestId: String,
    override val locale: Locale,
    val store: StoreImpl,
    override val scheme: Scheme,
    override val receiptId: ReceiptId,
    private val fields: Map<String, Pair<String?, String?>>,
    override val posData: PersistableBundle?
) : Receipt, Expandable {

    // Rows are built on first use and kept by their index.
    private val rowCache by lazy { HashMap<Int, RowSource>() }

    /**
     * Built with width 24, store metadata and the '-' separator. PUBLICATION lets concurrent first
     * readers each compute it but keeps a single result. format and toOutput(STRING) both return
     * this shared string.
     */
    private val textReceipt by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ReceiptOutputs.textFor(helpers, this, AREA_WIDTH, true, separatorChar)
    }

    /**
     * Reused by toOutput only when posData is null; otherwise the JSON is rebuilt on every call.
     */
    private val jsonReceipt by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ReceiptOutputs.jsonFor(helpers, this)
    }

    /**
     * Builds the layout for one row number on first request and caches it. Rows 1 to 15 describe
     * the transaction and rows 100 to 104 the store. Any other index, or a store row requested
     * without metadata, raises failure 1110.
     */
    private fun rowAt(rowIndex: Int, includeMetadata: Boolean): RowSource {
        var row = rowCache[rowIndex]
        if (null == row) {
            row = when {
                1 == rowIndex ->
                    ComposedRow(
                        FieldRow("DATE", "@{value} ", stripZeros = false, hideIfEmpty = false),
                        FieldRow("TIME", "@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                2 == rowIndex ->
                    ComposedRow(
                        FieldRow("TYPE", "@{value} ", stripZeros = false, hideIfEmpty = false),
                        FieldRow("AMOUNT", "@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                3 == rowIndex ->
                    ComposedRow(FieldRow("PIN_USED", "@{value}", stripZeros = false, hideIfEmpty = true))
                4 == rowIndex ->
                    ComposedRow(
                        FieldRow("CARD_NAME", "@{value}", stripZeros = false, hideIfEmpty = false),
                        FieldRow("PSN", "@{name}:@{value}", stripZeros = true, hideIfEmpty = true)
                    )
                5 == rowIndex ->
                    ComposedRow(FieldRow("CARD_SCHEME", "@{value}", stripZeros = false, hideIfEmpty = false))
                6 == rowIndex ->
                    ComposedRow(FieldRow("PARTIAL_PAN", "@{value}", stripZeros = false, hideIfEmpty = false))
                // The STAN template embeds TERM's value when the row is first built, so with TERM
                // "T01" and STAN "000123" the line reads "TERM:" on the left and "T01-000123" on
                // the right.
                7 == rowIndex ->
                    ComposedRow(
                        FieldRow("TERM", "@{name}:", stripZeros = false, hideIfEmpty = false),
                        FieldRow("STAN", get("TERM") + "-@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                // then stacks AMN on its own line under AI instead of sharing the line.
                8 == rowIndex ->
                    ComposedRow(FieldRow("AI", "@{value}", stripZeros = false, hideIfEmpty = false))
                        .then(ComposedRow(FieldRow("AMN", "@{value}", stripZeros = false, hideIfEmpty = false)))
                9 == rowIndex ->
                    ComposedRow(
                        FieldRow("TCC", "@{value}", stripZeros = false, hideIfEmpty = false),
                        FieldRow("MN", "@{name}:@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                10 == rowIndex ->
                    ComposedRow(
                        FieldRow("ATC", "@{name}:@{value}", stripZeros = true, hideIfEmpty = true),
                        FieldRow("AED", "@{name}:@{value}", stripZeros = true, hideIfEmpty = false)
                    )
                11 == rowIndex ->
                    ComposedRow(
                        FieldRow("AID", "@{name}:", stripZeros = false, hideIfEmpty = false),
                        FieldRow("AID", "@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                // With blankIfPartial the whole row vanishes unless both the label and the value
                // come out non-empty. Because the value part is hidden when empty, a missing SVPA
                // value drops the label too.
                12 == rowIndex ->
                    ComposedRow(
                        FieldRow("SVPA", "@{name}: ", stripZeros = false, hideIfEmpty = false),
                        FieldRow("SVPA", "@{value}", stripZeros = false, hideIfEmpty = true),
                        blankIfPartial = true
                    )
                13 == rowIndex ->
                    ComposedRow(
                        FieldRow("ARC", "@{name}:@{value}", stripZeros = true, hideIfEmpty = false),
                        FieldRow("AC", "@{name}:@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                14 == rowIndex ->
                    ComposedRow(
                        FieldRow("AUTH_CODE", "@{name}:", stripZeros = false, hideIfEmpty = false),
                        FieldRow("AUTH_CODE", "@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                15 == rowIndex ->
                    ComposedRow(
                        FieldRow("STAN", "@{name}:@{value}", stripZeros = false, hideIfEmpty = false),
                        FieldRow("AUTH_RESULT", "@{value}", stripZeros = false, hideIfEmpty = false)
                    )
                // Store rows take their text directly from StoreImpl properties; TextRow turns a
                // value for which notAvailable is true into an empty line.
                100 == rowIndex && includeMetadata ->
                    ComposedRow(store.name)
                101 == rowIndex && includeMetadata ->
                    ComposedRow(store.address)
                102 == rowIndex && includeMetadata ->
                    ComposedRow(store.zip + " " + store.city)
                103 == rowIndex && includeMetadata ->
                    ComposedRow(FieldRow("STORE_PHONE", "@{name} @{value}", stripZeros = false, hideIfEmpty = true))
                104 == rowIndex && includeMetadata ->
                    ComposedRow(FieldRow("STORE_BRN", "@{name} @{value}", stripZeros = false, hideIfEmpty = true))
                else ->
                    failReceipt("no such receipt row: $rowIndex", 1110)
            }
            // The cache key is the index alone, so a row built under one includeMetadata value is
            // returned unchanged for the other.
            rowCache[rowIndex] = row
        }
        return row
    }

    /**
     * The block letter is case-insensitive. 'A' covers rows 1 to 9 and 'B' rows 10 to 15. 'S'
     * covers the store rows and is allowed only with metadata; every other letter raises failure
     * 1120.
     */
    private fun blockText(blockLetter: Char, width: Int, includeMetadata: Boolean): String {
        return when (blockLetter.uppercaseChar()) {
            'A' -> rangeText(1, 9, width, includeMetadata)
            'B' -> rangeText(10, 15, width, includeMetadata)
            'S' -> if (includeMetadata)
                rangeText(100, 104, width, includeMetadata)
            else
                failReceipt("no such block: $blockLetter", 1120)
            else -> failReceipt("no such block: $blockLetter", 1120)
        }
    }

    /**
     * Joins the rendered rows from..to inclusive with newlines and skips rows whose text is blank.
     * For example, if only rows 1, 2 and 5 produce text, the result is three lines with no gaps.
     */
    private fun rangeText(from: Int, to: Int, width: Int, includeMetadata: Boolean): String {
        val rowCount = to - from + 1
        val buffer = StringBuilder(width * rowCount + rowCount)
        var nonBlankLines = 0
        for (offset in 0 until rowCount) {
            val text = rowAt(offset + from, includeMetadata).rowText(width, includeMetadata)
            if (!text.isBlank()) {
                // The newline is written before each non-blank row except the first, so the block
                // never starts or ends with a separator.
                if (++nonBlankLines > 1) buffer.append("\n")
                buffer.append(text)
            }
        }
        return buffer.toString()
    }

    /**
     * Without metadata only keys listed in Receipt.Keys.fields are accepted, and anything else
     * raises failure 1100. With metadata any key is looked up, and an absent key gives null.
     */
    private fun lookupField(key: String, includeMetadata: Boolean): Pair<String?, String?>? {
        val normalized = key.uppercase(Locale.ROOT)
        if (!includeMetadata && normalized !in Receipt.Keys.fields) {
            failReceipt("no such receipt field: $key", 1100)
        }
        return fields[normalized]
    }

    /**
     * Missing entries, null values and values for which notAvailable is true all come back as "",
     * which FieldRow treats as empty.
     */
    fun fieldValue(key: String, includeMetadata: Boolean): String {
        return lookupField(key, includeMetadata)?.second?.takeUnless(String::notAvailable) ?: ""
    }

    /**
     * Falls back to the key as passed with underscores turned into spaces, so "AUTH_CODE" becomes
     * "AUTH CODE" when no label is stored.
     */
    fun fieldLabel(key: String, includeMetadata: Boolean): String {
        return lookupField(key, includeMetadata)?.first ?: key.replace("_", " ")
    }

    /**
     * Every row renders to text for an optional width. A null width means no wrapping or padding.
     */
    interface RowSource {
        fun rowText(width: Int?, includeMetadata: Boolean): String
        object RowJoiner {
            fun combine(left: RowSource, right: RowSource): RowSource {
                return CombinedRow(left, right)
            }
        }
    }

    /**
     * Stacks two rows vertically. When either side is blank only the other is returned, so no
     * empty line is left behind.
     */
    class CombinedRow(private val first: RowSource, private val second: RowSource) : RowSource {
        override fun rowText(width: Int?, includeMetadata: Boolean): String {
            val firstText = first.rowText(width, includeMetadata)
            val secondText = second.rowText(width, includeMetadata)
            return when {
                firstText.isBlank() -> secondText
                secondText.isBlank() -> firstText
                else -> "$firstText\n$secondText"
            }
        }
    }

    /**
     * Text is blanked when notAvailable holds for it.
     */
    class TextRow(value: String) : RowSource {
        private val text: String = if (value.notAvailable()) "" else value
        override fun rowText(width: Int?, includeMetadata: Boolean): String {
            if (width == null) return text

            // Lines reaching the width are rewrapped at whitespace.
            val wrapped = mutableListOf<String>()
            text.split("\n").forEach { line ->
                if (line.length < width) {
                    wrapped.add(line)
                } else {
                    var lineBuffer = ""
                    var currentLength = 0

                    // The overflow test compares the current length plus the word length against
                    // the width and does not count the joining space. Words longer than the width
                    // are kept whole here and chunked later by splitLines.
                    line.split(Regex("\\s+")).forEach { word ->
                        val nextLength = word.length
                        // Worked example at width 24: "CONTACTLESS PAYMENT ACCEPTED HERE" gives
                        // 11, then 19 after adding " PAYMENT". Adding ACCEPTED gives 19+8=27,
                        // which reaches 24, so a line break starts "ACCEPTED HERE". The result is
                        // "CONTACTLESS PAYMENT\nACCEPTED HERE".
                        lineBuffer += (if (currentLength + nextLength >= width) {
                            currentLength = nextLength
                            "\n"
                        } else if (0 == currentLength) {
                            currentLength = nextLength
                            ""
                        } else {
                            currentLength += 1 + nextLength
                            " "
                        }) + word
                    }
                    wrapped.add(lineBuffer)
                }
            }
            return wrapped.joinToString("\n")
        }
    }

    /**
     * An inner class, because it reads values and labels through the enclosing receipt's
     * fieldValue and fieldLabel.
     */
    inner class FieldRow(
        private val fieldName: String, private val template: String,
        private val stripZeros: Boolean, private val hideIfEmpty: Boolean
    ) : RowSource {
        override fun rowText(width: Int?, includeMetadata: Boolean): String {
            var value = fieldValue(fieldName, includeMetadata)
            // With stripZeros, a value made only of '0' characters such as "0000" counts as empty.
            // An empty value stays empty.
            if (stripZeros && value.all { it == '0' }) value = ""
            // When hideIfEmpty is false an empty value still shows the label part, so AED with
            // "0000" renders as "AED:".
            if (hideIfEmpty && value.isEmpty()) return ""
            // trimStart runs after the label is substituted and before the value is, so leading
            // spaces of a label are dropped but spaces inside the value survive.
            return template.replace("@{name}", fieldLabel(fieldName, includeMetadata)).trimStart()
                    .replace("@{value}", value)
        }
    }

    /**
     * Lays out a primary row left-aligned and an optional secondary row right-aligned on the same
     * lines, padding each line to the full width.
     */
    class ComposedRow(
        private val primary: RowSource, private val secondary: RowSource? = null,
        private val blankIfPartial: Boolean? = null
    ) : RowSource {
        constructor(text: String?) : this(TextRow(text.orEmpty()))

        fun then(next: RowSource): RowSource {
            return RowSource.RowJoiner.combine(this, next)
        }

        override fun rowText(width: Int?, includeMetadata: Boolean): String {
            // 24 is the narrowest layout supported; a smaller width raises failure 1130. A null
            // width skips the check.
            if (width != null && width < AREA_WIDTH) {
                failReceipt("$width < $AREA_WIDTH", 1130)
            }

            var lines = ""

            val primaryText = primary.rowText(width, includeMetadata)
            // The primary counts as blank only when its text is empty, whereas the secondary also
            // counts as blank when it is whitespace.
            val primaryWasBlank = primaryText.isEmpty()
            // The secondary is rendered into the width left over after the primary text. For a
            // 5-character primary at width 24 that leaves 19 columns.
            val secondaryWidth = width?.minus(primaryText.length)
            val secondaryText = secondary?.rowText(secondaryWidth, includeMetadata)
            val secondaryWasEmptyOrBlank: Boolean by lazy {
                secondaryText.isNullOrBlank()
            }
            if (primaryWasBlank && secondaryWasEmptyOrBlank) {
                return ""
            }
            if (null != blankIfPartial && true == blankIfPartial) {
                if (primaryWasBlank || secondaryWasEmptyOrBlank) {
                    return ""
                }
            }

            // Primary text is left aligned and secondary text right aligned on each line.
            val primaryLines = primaryText.splitLines(width)
            val primaryLinesCount = primaryLines.count()
            val secondaryLines =
                secondaryText?.splitLines(secondaryWidth) ?: emptyList()
            val secondaryLinesCount = secondaryLines.count()
            // The side with more lines drives the loop. When the primary side has at least as many
            // lines, any primary lines without a secondary partner are padded to the full width.
            if (primaryLinesCount >= secondaryLinesCount) {
                for (index in primaryLines.indices) {
                    var line = primaryLines[index]
                    val cue = secondaryLines.getOrNull(index)
                    line = if (null == cue) {
                        width?.let { line.padEnd(it) } ?: line
                    } else {
                        // Worked example for row 2 at width 24: "SALE " padded to 24-5=19
                        // characters, then "12.50" appended, gives a 24-character line with the
                        // amount flush right. Without a width the two texts are simply
                        // concatenated.
                        width?.let { line.padEnd(it - cue.length) + cue } ?: (line + cue)
                    }
                    lines = if (lines.isEmpty()) line else "$lines\n$line"
                }
            } else {
                for (index in secondaryLines.indices) {
                    val originalText = secondaryLines[index]
                    var mainText = primaryLines.getOrNull(index)
                    val rawText =
                        if (null == mainText) width?.let { originalText.padStart(it) } ?: originalText else
                            "${width?.let { mainText.padEnd(it - originalText.length) } ?: mainText}$originalText"
                    lines = if (lines.isEmpty()) rawText else "$lines\n$rawText"
                }
            }
            return lines
        }
    }

    /**
     * Passes the receipt into the caller's builder through the shared ReceiptOutputs helper.
     */
    override fun <T> convertResult(empty: OutputBuilder<T>, thresholdWidth: Int?): OutputBuilder<T> {
        return ReceiptOutputs.fillInto(helpers, empty, this, thresholdWidth)
    }
    
    /**
     * Only the exact default combination (width 24, metadata on, '-' separator) reuses the cached
     * text; every other combination renders again.
     */
    override fun format(width: Int, includeMetadata: Boolean, separator: Char?): String {
        return if (width == AREA_WIDTH && includeMetadata && null != separator && separator == separatorChar) {
            textReceipt
        } else {
            ReceiptOutputs.textFor(helpers, this, width, includeMetadata, separator)
        }
    }

    /**
     * Both accessors look up without metadata, so block 'S' and keys outside Receipt.Keys.fields
     * raise failures here.
     */
    fun get(blockLetter: Char, width: Int): String = blockText(blockLetter, width, false)
    fun get(key: String): String = fieldValue(key, false)

    /**
     * A receipt without POS data counts as immutable, and only then is its JSON cached.
     */
    fun immutable(): Boolean = null == posData

    /**
     * The casts are unchecked; each listed output type must produce the T its caller expects. CSV
     * receives lead as its threshold width, and unlisted types go to OutputRenderer.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(outputType: OutputType<T>, lead: Int?, peek: Int?, label: String?): T =
        when (outputType.delegate()) {
            OutputTypes.STRING -> textReceipt as T
            OutputTypes.SHORT_STRING -> ReceiptOutputs.stringFor(helpers, this) as T
            OutputTypes.JSON -> if (immutable()) jsonReceipt as T else ReceiptOutputs.jsonFor(helpers, this) as T
            OutputTypes.CSV -> ReceiptOutputs.csvFor(helpers, this, lead) as T
            OutputTypes.BUNDLE -> ReceiptOutputs.bundleFor(helpers, this) as T
            else -> OutputRenderer.convert(outputType, this, lead, peek, label)
        }

    override fun toString(): String {
        return ReceiptOutputs.stringFor(helpers, this)
    }

    /**
     * Equality covers store, scheme, locale and the field map, and ignores requestId, receiptId
     * and posData.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is ReceiptImpl -> false
            this === other -> true
            else -> store == other.store && scheme == other.scheme && locale == other.locale &&
                    fields == other.fields
        }
    }

    /**
     * Uses the field count rather than the map, which still agrees with equals because equal maps
     * have equal sizes.
     */
    override fun hashCode() = Objects.hash(store, locale, scheme, fields.count())

    companion object {
        // Default layout width and the minimum width ComposedRow accepts.
        private const val AREA_WIDTH = 24
        private const val separatorChar = '-'

        // One stateless helper instance shared by every receipt.
        private val helpers = ReceiptOutputs()

        // Raises failure code 320 with a detailed code. The Nothing return lets callers use it as
        // a when branch or expression.
        private fun failReceipt(message: String, detailedCode: Int): Nothing =
            DetailedFailure(code = 320, detailedCode = detailedCode, message = message).raiseFailureException()

        // Splits into lines; lines wider than the width are chunked and the last chunk padded.
        private fun String.splitLines(width: Int?): MutableList<String> {
            val processedLines = split("\n").toMutableList()
            val linesLastIndex = processedLines.size - 1
            // Walks from the last line backwards, so lines inserted at an index never shift the
            // lines still to be visited.
            if (width != null) for (index in linesLastIndex downTo 0) {
                val line = processedLines[index]
                if (line.length > width) {
                    // For example, a 30-character line at width 24 becomes a 24-character chunk
                    // plus a 6-character chunk padded to 24.
                    val lines = line.chunked(width).toMutableList()
                    val lastIndex = lines.size - 1
                    lines[lastIndex] = lines[lastIndex].padEnd(width)
                    processedLines.addAll(index, lines)
                    // After the chunks are inserted at index, the original line sits at index plus
                    // the chunk count and is removed there.
                    processedLines.removeAt(lines.size + index)
                }
            }
            return processedLines
        }
    }

    /**
     * Builds the non-text outputs and the full text layout for a receipt. Its companion functions
     * are the entry points the receipt calls.
     */
    class ReceiptOutputs {
        private fun <T> fillFields(empty: OutputBuilder<T>, impl: ReceiptImpl, thresholdWidth: Int?): OutputBuilder<T> {
            empty.append("requestId", impl.requestId, null)
            empty.append("locale", impl.locale, null)
            empty.append("store", impl.store, null)
            empty.append("scheme", impl.scheme, null)
            // receiptId and posData are appended with an extra false flag that the other
            // properties leave at its default.
            empty.append("receiptId", impl.receiptId, null, false)
            empty.append("posData", impl.posData, null, false)
            // The nested field section is written into a copy of the builder and then appended
            // under "fields".
            val lanes = empty.copy()
            // Only keys listed in Receipt.Keys.fields are exported, each as its (label, value)
            // pair. Other map entries are left out.
            Receipt.Keys.fields.forEach { key -> lanes.append(key, impl.fields[key], null) }
            return empty.append("fields", lanes, null)
        }

        private fun bundleBody(impl: ReceiptImpl) =
            fillInto(this, BundleOutput(OutputTypes.BUNDLE.localised(impl.locale)), impl).build()

        private fun csvBody(impl: ReceiptImpl, thresholdWidth: Int?) = fillFields(
            CsvWriter(OutputTypes.CSV.localised(impl.locale), thresholdWidth), impl, thresholdWidth
        ).build()

        private fun textBody(impl: ReceiptImpl, width: Int, includeMetadata: Boolean, separator: Char?): String {
            // With a separator, "\n\n" is padded to width+2 characters. At width 24 with '-' that
            // gives a blank line, 24 dashes and another blank line between blocks.
            val spacing = if (separator == null) "\n\n" else "\n\n".padEnd(width + 2, separator) + "\n\n"
            return StringBuilder().apply {
                if (includeMetadata) {
                    append(impl.blockText('S', width, true))
                    append(spacing)
                }
                // Blocks come in the order store (only with metadata), then A, then B. A and B go
                // through get, so their fields are always looked up without metadata.
                append(impl.get('A', width)).append(spacing)
                append(impl.get('B', width))
            }.toString()
        }

        private fun jsonBody(impl: ReceiptImpl) = fillInto(
            this, JsonOutput(OutputTypes.JSON.localised(impl.locale)), impl
        ).build()

        /**
         * The short description names the receipt with its requestId, locale, store id and scheme.
         */
        private fun description(impl: ReceiptImpl): String = impl.store.let { store ->
            impl.describeNamed(
                "Receipt", *arrayOf(
                    impl.requestId, impl.locale, store.id, impl.scheme
                )
            )
        }

        /**
         * Each entry point takes the helper explicitly, so receipts pass in their shared instance.
         */
        companion object {
            fun <T> fillInto(helpers: ReceiptOutputs, empty: OutputBuilder<T>,
                                          impl: ReceiptImpl, thresholdWidth: Int? = null)
                    : OutputBuilder<T> {
                return helpers.fillFields(empty, impl, thresholdWidth)
            }

            fun bundleFor(helpers: ReceiptOutputs, impl: ReceiptImpl): PersistableBundle =
                    helpers.bundleBody(impl)
            fun csvFor(helpers: ReceiptOutputs, impl: ReceiptImpl, thresholdWidth: Int?): String =
                helpers.csvBody(impl, thresholdWidth)
            fun jsonFor(helpers: ReceiptOutputs, impl: ReceiptImpl): String =
                helpers.jsonBody(impl)
            fun stringFor(helpers: ReceiptOutputs, impl: ReceiptImpl): String =
                helpers.description(impl)
            fun textFor(
                helpers: ReceiptOutputs, impl: ReceiptImpl,
                width: Int, includeMetadata: Boolean, separator: Char?
            ): String = helpers.textBody(impl, width, includeMetadata, separator)
        }
    }
}
