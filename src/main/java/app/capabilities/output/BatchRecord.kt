/*
 * Holds one batch's data and renders it into several output types. toOutput dispatches on the
 * delegated output type. String, short string, JSON, CSV and bundle output go through a single
 * shared Formatter that appends the same fields to an OutputBuilder, and every other type is
 * passed to OutputRenderer. The full text, the default JSON and the Date are computed lazily and
 * then cached per instance.
 */
package app.capabilities.output

import android.os.PersistableBundle
import app.dispatch.BundleOutput
import app.dispatch.CsvWriter
import app.dispatch.Expandable
import app.dispatch.JsonOutput
import app.dispatch.OutputRenderer
import app.dispatch.OutputBuilder
import app.util.describeNamed
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import java.util.Currency
import java.util.Date
import kotlin.math.sign

internal class BatchRecord(
    override val batchNumber: String,
    override val batchType: BatchType,
    override val date: Long,
    override val currency: Currency,
    override val amount: Amount
) : Batch, Expandable {

    /**
     * Orders by date only, while equality uses the batch number only, so two distinct batches with
     * the same date compare as 0.
     */
    override fun compareTo(other: Batch) = (date - other.date).sign

    override fun equals(other: Any?) = if (other !is BatchRecord) false
    else if (this === other) true
    else batchNumber == other.batchNumber

    override fun hashCode() = batchNumber.hashCode()

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        limit: Int?,
        maxLines: Int?,
        separator: String?
    ): T = when (type.delegate()) {
        OutputTypes.STRING -> text()
        OutputTypes.SHORT_STRING -> formatter.shortString(this)
        OutputTypes.JSON -> {
            // Only a non-localised JSON type reuses the cached default JSON; a LocalisedOutputType
            // builds fresh JSON with that type on every call.
            when (type) {
                !is LocalisedOutputType -> jsonText()
                else -> formatter.json(this, type as OutputType<String>)
            }
        }

        // The casts are unchecked; the final cast to T assumes each branch returns the kind of
        // value that its output type describes.
        OutputTypes.CSV -> formatter.csv(this, type as OutputType<String>, limit)

        OutputTypes.BUNDLE -> formatter.bundleOf(this, type as OutputType<PersistableBundle>)
        else -> OutputRenderer.convert(type, this, limit, maxLines, separator)
    } as T

    override fun toString() = text()

    /**
     * Lets an outer builder embed this batch by appending the same fields used for JSON, CSV and
     * bundle output.
     */
    override fun <T> convertResult(creator: OutputBuilder<T>, limit: Int?): OutputBuilder<T> =
        formatter.addFields(creator, this, limit)

    /**
     * PUBLICATION mode takes no lock: threads in a race may each compute a value, but only the
     * first one stored is kept and returned afterwards.
     */
    private val lazyDate = lazy(LazyThreadSafetyMode.PUBLICATION) { Date(date) }
    private val lazyText = lazy(LazyThreadSafetyMode.PUBLICATION) {
        formatter.fullString(this)
    }
    private val lazyJson = lazy(LazyThreadSafetyMode.PUBLICATION) {
        formatter.json(this, OutputTypes.JSON)
    }

    private fun dateValue() = lazyDate.value
    private fun text() = lazyText.value
    private fun jsonText() = lazyJson.value

    private class Formatter {

        fun <T> addFields(creator: OutputBuilder<T>, c: BatchRecord, limit: Int? = null): OutputBuilder<T> = creator
            .append("date", c.dateValue())
            .append("batchNumber", c.batchNumber)
            .append("batchType", c.batchType)
            .append("currency", c.currency)
            .append("amount", c.amount, indexed = false)

        fun shortString(c: BatchRecord) = c.batchNumber

        /**
         * describeNamed receives the label "Batch" plus the number, the date as a Long and the
         * currency.
         */
        fun fullString(c: BatchRecord) = c.describeNamed(
            "Batch",
            c.batchNumber,
            c.date,
            c.currency
        )

        fun bundleOf(c: BatchRecord, type: OutputType<PersistableBundle>) =
            addFields(
                BundleOutput(type),
                c
            ).build()

        fun csv(c: BatchRecord, type: OutputType<String>, limit: Int?) = addFields(
            CsvWriter(type, limit),
            c,
            limit
        ).build()

        fun json(c: BatchRecord, type: OutputType<String>) = addFields(
            JsonOutput(type),
            c
        ).build()

    }

    private companion object {
        /**
         * A single stateless Formatter is shared by all instances, since it keeps no per-batch
         * state.
         */
        val formatter = Formatter()
    }

}
