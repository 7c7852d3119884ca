/*
 * Serializes values into a single CSV data row held in a string buffer, while collecting a
 * parallel list of dotted column names. writeValue routes each value by its runtime type: known
 * types expand into several named cells, collections fold into one cell joined by the inner
 * separator, and Expandable sections are rendered by child writers whose row and column names are
 * merged back. Children share the parent's delimiters but never emit a header, so only the
 * outermost writer adds the sep= hint and header line when built.
 */
package app.dispatch

import android.content.ComponentName
import android.os.BaseBundle
import android.os.Build
import android.os.PersistableBundle
import app.capabilities.output.Acquirer
import app.capabilities.output.LoyaltyIdentifier
import app.capabilities.output.ReceiptKey
import app.util.Named
import app.util.SkewedTime
import io.renbeza.client.ChunkedList.Chunk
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

class CsvWriter : OutputBuilder<String> {

    private val separator: String
    /**
     * Joins collection items inside one cell, e.g. "a"|"b" with the default '|'.
     */
    private val innerSeparator: String
    private val emitHeader: Boolean
    /**
     * Dotted path of enclosing sections, prepended to every column name this writer records; null
     * at top level.
     */
    private val prefix: String?
    private val buffer = StringBuilder()
    /**
     * Column names in the order their cells were appended, kept in step with buffer so header and
     * row line up.
     */
    private val lines = ArrayList<String>()
    /**
     * Captured before anything is appended, so the header is inserted at the very start of the
     * buffer.
     */
    private val headerEnd: Int

    private constructor(type: OutputType<String>, separator: String, innerSeparator: String, emitHeader: Boolean, prefix: String?) : super(OutputTypes.CSV, type) {

        this.separator = separator
        this.innerSeparator = innerSeparator
        this.emitHeader = emitHeader
        this.prefix = prefix
        this.headerEnd = buffer.length

        checkSeparator("sep", separator)
        checkSeparator("coll", innerSeparator)

        // Equal delimiters would make items inside a cell indistinguishable from separate columns.
        if (separator == innerSeparator) {

            throw IllegalArgumentException("sep = <$separator> != coll: <$innerSeparator>")
        }
    }

    /**
     * Child for a nested section: same output type and delimiters, its own prefix, never a header.
     */
    private constructor(parent: CsvWriter, prefix: String?) : this(parent.outputType, parent.separator, parent.innerSeparator, false, prefix)

    /**
     * Only a null or zero level emits a header; any other level yields a bare row.
     */
    constructor(type: OutputType<String> = OutputTypes.CSV, level: Int?, sep: Char = ',', coll: Char = '|') : this(type, sep.toString(), coll.toString(), level == null || level == 0, null)

    /**
     * Prefix "txn" with key "amount" gives "txn.amount"; a null key gives no prefix at all, even
     * under a prefixed parent. A given section fills the child at once through convertResult.
     */
    fun openSection(key: String?, section: Expandable? = null, level: Int? = null): CsvWriter {

        val newPrefix = if (key == null) {

            null

        } else if (prefix == null) {

            key

        } else {

            "$prefix.$key"
        }

        return CsvWriter(this, newPrefix).also { result ->

            section?.convertResult(result, level)
        }
    }

    /**
     * Later cells of a multi-cell value are always led by the column separator.
     */
    private fun addValue(key: String?, value: Any?) {

        appendCell(key, separator, value)
    }

    private fun checkSeparator(name: String, value: String) {

        if (value == "\"" || value == "=" || value == "#") {

            throw IllegalArgumentException("$name != <$value>")
        }
    }

    /**
     * Control characters become spaces, whitespace runs collapse, ends are trimmed and quotes
     * double, so a, newline, two spaces, "b" becomes "a ""b""". A null value leaves an empty cell
     * after lead; a column name is recorded only for a non-null key.
     */
    private fun appendCell(key: String?, lead: String, value: Any?) {

        buffer.append(lead)

        if (value != null) {

            buffer.append("\"")

            value.toString().replace("\n|\r|\t|\b".toRegex(), " ")
                    .replace("\\s+".toRegex(), " ")
                    .trim()
                    .replace("\"".toRegex(), "\"\"")
                    .also { text ->

                        buffer.append(text)
                    }

            buffer.append("\"")
        }

        key?.also { name ->

            lines.add(if (prefix == null) name else "$prefix.$name")
        }
    }

    /**
     * Branches are tried in order, so a value matching several types takes the first; a multi-cell
     * value puts lead only on its first cell and names columns "key.part". A null writes neither
     * cell nor column unless includeNull writes the text null.
     */
    private fun writeValue(key: String?, value: Any?, lead: String = separator, includeNull: Boolean = false, level: Int? = null) {

        if (value == null) {

            if (includeNull) {

                appendCell(key, lead, "null")
            }

        } else {

            when (value) {

                is Expandable -> writeValue(null, openSection(key, value, level), lead, level = level)

                is CsvWriter -> {

                    // The child's row is spliced in unchanged; its already prefixed column names
                    // get this key as a further prefix when one is given.
                    buffer.append(lead)
                            .append(value.build())

                    key?.also {

                        val keyPrefix = if (prefix == null) it else "$prefix.$it"

                        value.lines.forEach { sub ->

                            lines.add("$keyPrefix.$sub")
                        }
                    } ?: lines.addAll(value.lines)
                }

                is Output -> appendCell(key, lead, value.toOutput(outputType, level))

                is Country -> {

                    appendCell("$key.alpha2", lead, value.alpha2)
                    addValue("$key.alpha3", value.alpha3)
                    addValue("$key.numeric", value.numeric)
                    writeValue("$key.language", value.language)

                    // The display column appears only when the formatter returns non-null.
                    formatCountry(value)?.also { name ->

                        addValue("$key.display", name)
                    }
                }

                is Currency -> {

                    appendCell("$key.code", lead, value.currencyCode)

                    // The column set therefore depends on the device's SDK level.
                    if (Build.VERSION.SDK_INT > 23) {

                        addValue("$key.numeric", value.numericCode)
                    }

                    formatCurrency(value)?.also { name ->

                        addValue("$key.display", name)
                    }
                }

                is Date -> {

                    appendCell("$key.time", lead, value.time)
                    addValue("$key.timeUtc", SkewedTime.formatDate(value))
                    addValue("$key.timeLocal", value.toString())

                    formatDate(value)?.also { name ->

                        addValue("$key.display", name)
                    }
                }

                is TimeZone -> {

                    appendCell("$key.id", lead, value.id)

                    if (Build.VERSION.SDK_INT > 24) {

                        addValue("$key.observesDaylightTime", value.observesDaylightTime())
                    }

                    formatTimeZone(value)?.also { name ->

                        addValue("$key.display", name)
                    }
                }

                is Amount -> {

                    appendCell("$key.value", lead, value.value)
                    writeValue("$key.currency", value.currency)

                    formatAmount(value)?.also { name ->

                        addValue("$key.display", name)
                    }
                }

                is Acquirer -> {

                    appendCell("$key.id", lead, value.id)
                    addValue("$key.name", value.name)
                }

                is Aid -> {

                    appendCell("$key.aid", lead, value.aid)
                    addValue("$key.name", value.name)
                    addValue("$key.scheme", value.scheme)
                }

                is Chunk -> {

                    appendCell("$key.chunk", lead, value.chunk)
                    addValue("$key.start", value.start)
                    addValue("$key.end", value.end)
                    addValue("$key.last", value.last)
                    addValue("$key.capped", value.capped)
                }

                is Locale -> {

                    appendCell("$key.country", lead, value.country)
                    addValue("$key.language", value.language)
                }

                is LoyaltyIdentifier -> {

                    appendCell("$key.id", lead, value.id)
                    addValue("$key.partialPan", value.partialPan)
                    writeValue("$key.scheme", value.scheme)
                    writeValue("$key.aid", value.aid)
                }

                is ReceiptKey -> {

                    appendCell("$key.id", lead, value.id)
                    writeValue("$key.scheme", value.scheme)
                }

                is Scheme -> {

                    appendCell("$key.id", lead, value.id)
                    addValue("$key.name", value.name)
                }

                is SkewedTime -> {

                    // Each instant expands through the Date branch into several columns; only the
                    // first uses lead.
                    writeValue("$key.server", Date(value.time), lead)
                    writeValue("$key.device", Date(value.referenceMillis))
                    writeValue("$key.estimated", Date(value.toTimestamp()))
                    writeValue("$key.timeZone", value.defaultTimeZone)
                    addValue("$key.skew", value.skewIn())
                }

                is LocaleInfo -> {

                    appendCell("$key.code", lead, value.code)
                    addValue("$key.message", value.label)
                    writeValue("$key.locale", value.locale)
                }

                is Pair<*, *> -> {

                    writeValue("$key.name", value.first, lead)
                    writeValue("$key.value", value.second)
                }

                is ComponentName -> {

                    appendCell("$key.packageName", lead, value.packageName)
                    addValue("$key.className", value.className)
                }

                is Named -> appendCell(key, lead, value.name)

                is Enum<*> -> appendCell(key, lead, value.name)

                is Class<*> -> appendCell(key, lead, value.name)

                else -> {

                    // Reached only after every specific type is ruled out; Map and bundle entries
                    // are written as items that fall through to plain toString cells.
                    when (value) {

                        is Collection<*> -> addItems(key, value, lead)

                        is Array<*> -> addItems(key, value.asList(), lead)

                        is IntArray -> addItems(key, value.asList(), lead)

                        is LongArray -> addItems(key, value.asList(), lead)

                        is ByteArray -> addItems(key, value.asList(), lead)

                        is ShortArray -> addItems(key, value.asList(), lead)

                        is DoubleArray -> addItems(key, value.asList(), lead)

                        is CharArray -> addItems(key, value.asList(), lead)

                        is BooleanArray -> addItems(key, value.asList(), lead)

                        is Map<*, *> -> addItems(key, value.entries, lead)

                        is PersistableBundle ->

                            mutableMapOf<String, Any?>().also { newMap ->

                                value.keySet().forEach { itemKey ->

                                    newMap[itemKey] = value[itemKey]
                                }
                            }.also { newMap ->

                                addItems(key, newMap.entries, lead)
                            }

                        else -> appendCell(key, lead, value)
                    }
                }
            }
        }
    }

    /**
     * The first item gets key and the caller's lead, later ones innerSeparator, with the index
     * passed as level. ["a","b","c"] under "ids" with lead "," yields ,"a"|"b"|"c" and one column
     * ids; an empty iterable writes nothing.
     */
    private fun addItems(key: String?, items: Iterable<*>, separator: String) {

        items.forEachIndexed { index, item ->

            val mark = buffer.length
            // Lets a later item's output be rolled back if it added columns.
            val count = lines.size

            writeValue(if (index == 0) key else null, item, if(index == 0) separator else innerSeparator, false, index)

            // A later compound item is rewritten with its parts joined by the inner separator, so
            // it stays in the same cell and adds no columns.
            if (index > 0 && lines.size > count) {

                buffer.setLength(mark)
                lines.subList(count, lines.size).clear()

                // The child swaps the delimiters, so the item's parts are joined with
                // innerSeparator and its column names dropped. A first item is never rewritten, so
                // its columns stay.
                CsvWriter(outputType, innerSeparator, this.separator, false, null).also { child ->

                    child.writeValue(null, item, innerSeparator, false, index)
                    buffer.append(child.buffer)
                }
            }
        }
    }

    override fun appendValue(key: String, value: Any?, nullable: Boolean) {

        // A state of 0 writes the cell with no leading separator; nullable decides whether a null
        // still yields a "null" cell.
        writeValue(key, value, if(state == 0) "" else separator, nullable)
    }

    /**
     * Same delimiters, no prefix, no header, and an empty buffer.
     */
    override fun copy() = openSection(null)

    override fun buildValue(): String {

        // A top-level writer prepends the column header line and the separator hint.
        if (emitHeader) {

            // Both inserts use headerEnd, so the hint inserted second lands above the unquoted
            // column names: sep=, then ids,amount.value, then the row.
            buffer.insert(headerEnd, lines.joinToString(separator = separator, postfix = "\n"))
                    .insert(headerEnd, "sep=$separator\n")
        }

        return buffer.toString()
    }

    override fun toString() = "$outputType=$buffer"
}
