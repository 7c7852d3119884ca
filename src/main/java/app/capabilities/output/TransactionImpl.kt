/*
 * Holds one payment transaction and renders it in the same formats as StoreImpl, through one
 * shared attribute list. The origin is derived once from whether a request id exists. Equality
 * covers the identifying, card, amount and state fields, and ordering compares timestamps. Full
 * text is cached on first use. Plain JSON is cached only while posData is null, because that
 * PersistableBundle can change after construction. When no StoreImpl is attached, a minimal store
 * entry is built from storeId and acquirerStoreId instead.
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
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.ReceiptId
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import java.util.Date
import java.util.Objects
import kotlin.LazyThreadSafetyMode.PUBLICATION
import kotlin.math.sign

/** Concrete [Transaction] implementation owning its output-caches. */
internal class TransactionImpl(
    val acquirer: Acquirer,
    private val requestId: String?,
    private val posReferenceNumber: String?,
    private val terminalId: String?,
    private val batchNumber: String?,
    val batchType: BatchType?,
    private val auditNumber: String?,
    private val storeId: Long,
    private val acquirerStoreId: Any?,
    private val store: StoreImpl?,
    private val aid: AidImpl,
    private val partialPan: String,
    private val date: Long,
    val loyaltyId: LoyaltyIdentifier?,
    val receiptId: ReceiptKey?,
    private val scheme: Scheme,
    private val type: TransactionType,
    private val state: TransactionState,
    private val amount: Amount,
    val cvm: TransactionCvm?,
    private val receipt: Receipt?,
    val posData: PersistableBundle?,
    private val tip: Tip? = null
) : Transaction, Expandable {
    override fun getRequestId(): String? = requestId
    override fun getAcquirerStoreId(): Any? = acquirerStoreId
    override fun getAid(): AidImpl = aid
    override fun getPartialPan(): String = partialPan
    override fun getDate(): Long = date
    override fun getAmount(): Amount = amount
    override fun getReceipt(): Receipt? = receipt
    override fun getPosReferenceNumber(): String? = posReferenceNumber
    override fun getTerminalId(): String? = terminalId
    override fun getBatchNumber(): String? = batchNumber
    override fun getAuditNumber(): String? = auditNumber
    override fun getStoreId(): Long = storeId
    override fun getStore(): StoreImpl? = store
    override fun getScheme(): Scheme = scheme
    override fun getType(): TransactionType = type
    override fun getState(): TransactionState = state
    override fun getLoyaltyToken(): LoyaltyIdentifier? = loyaltyId
    override fun getTip(): Tip? = tip
    /**
     * Exposes the ReceiptKey through the ReceiptId interface type.
     */
    override fun getReceiptToken(): ReceiptId? = receiptId
    /**
     * A Date view of the epoch-millisecond timestamp, built once for the structured "date"
     * attribute. With PUBLICATION, racing threads may each build one, but only the first result is
     * kept.
     */
    private val dateCache: Date by lazy(PUBLICATION) { Date(date) }

    // Transactions without a local request id were not started from this device.
    val origin: Tier = if (requestId == null) Tier.REMOTE else Tier.LOCAL

    private val initialPosData: PersistableBundle? = posData

    /**
     * Feeds this transaction's attribute list into a builder supplied by the caller, forwarding
     * level.
     */
    override fun <T> convertResult(builder: OutputBuilder<T>, level: Int?): OutputBuilder<T> {
        return transactionAttributes(builder, this, level)
    }

    /**
     * Taking the sign of the Long difference yields -1, 0 or 1 without narrowing to Int. For
     * example, dates 1000 and 4000 give -1. Transactions in the same millisecond compare as 0.
     */
    override fun compareTo(other: Transaction): Int = (date - other.date).sign

    /**
     * auditNumber, the store object, cvm, receipt, posData and tip are left out, so two records
     * that differ only in those are equal.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is TransactionImpl -> false
        this === other -> true
        else -> acquirer == other.acquirer &&
                posReferenceNumber == other.posReferenceNumber &&
                requestId == other.requestId &&
                batchNumber == other.batchNumber &&
                batchType == other.batchType &&
                terminalId == other.terminalId &&
                storeId == other.storeId &&
                acquirerStoreId == other.acquirerStoreId &&
                aid == other.aid &&
                partialPan == other.partialPan &&
                date == other.date &&
                loyaltyId == other.loyaltyId &&
                receiptId == other.receiptId &&
                scheme == other.scheme &&
                type == other.type &&
                amount == other.amount &&
                state == other.state
    }

    /**
     * posData is a mutable PersistableBundle, so the JSON cache is used only when there is none.
     */
    fun immutable(): Boolean {
        return posData == null
    }

    /**
     * Hashes the fields that equals compares except acquirerStoreId. Omitting a compared field
     * still keeps equal objects hashing alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(acquirer, posReferenceNumber, requestId, batchNumber,
                batchType, terminalId, storeId, aid, partialPan, date, loyaltyId,
                receiptId, scheme, type, amount, state)
    }

    /**
     * Follows the same dispatch as StoreImpl except for JSON. JSON is rebuilt whenever posData
     * exists or the type is localised, so the current bundle contents appear.
     */
    override fun <T> toOutput(outputType: OutputType<T>, level: Int?, indent: Int?, format: String?): T = when (outputType.delegate()) {
        OutputTypes.STRING -> textCache
        OutputTypes.SHORT_STRING -> shortText(this)
        OutputTypes.JSON -> if (!immutable() || outputType is LocalisedOutputType<*>) jsonOutput(this, outputType as OutputType<String>) else jsonCache
        OutputTypes.CSV -> csvOutput(this, outputType as OutputType<String>, level)
        OutputTypes.BUNDLE -> bundleOutput(this, outputType as OutputType<PersistableBundle>)
        else -> OutputRenderer.convert(outputType, this, level, indent, format)
    } as T

    /**
     * Cached regardless of posData because fullText never reads it. PUBLICATION permits concurrent
     * first computations but publishes a single value.
     */
    private val textCache: String by lazy(PUBLICATION) { fullText(this) }
    private val jsonCache: String by lazy(PUBLICATION) { jsonOutput(this, OutputTypes.JSON) }

    override fun toString(): String = textCache

    private companion object TransactionOutputs {
        /**
         * The date goes in as the cached Date, with an extra true argument. If store is null, a
         * copy of the same builder is filled with just storeId and acquirerStoreId and nested
         * under "store". That way the entry still carries the ids in the target format. loyaltyId,
         * receiptId, posData and receipt pass extra null and false arguments defined by
         * OutputBuilder.
         */
        private fun <T> transactionAttributes(builder: OutputBuilder<T>, transaction: TransactionImpl, level: Int? = null): OutputBuilder<T> = builder
            .append("date", transaction.dateCache, true)
            .append("acquirer", transaction.acquirer)
            .append("posReferenceNumber", transaction.posReferenceNumber)
            .append("terminalId", transaction.terminalId)
            .append("batchNumber", transaction.batchNumber)
            .append("batchType", transaction.batchType)
            .append("auditNumber", transaction.auditNumber)
            .append("origin", transaction.origin)
            .append("requestId", transaction.requestId)
            .append("partialPan", transaction.partialPan)
            .append("loyaltyId", transaction.loyaltyId, null, false)
            .append("receiptId", transaction.receiptId, null, false)
            .append("scheme", transaction.scheme)
            .append("store",
                transaction.store ?: builder.copy()
                    .append("id", transaction.storeId)
                    .append("acquirerStoreId", transaction.acquirerStoreId))
            .append("aid", transaction.aid)
            .append("amount", transaction.amount)
            .append("type", transaction.type)
            .append("cvm", transaction.cvm)
            .append("state", transaction.state)
            .append("posData", transaction.posData, null, false)
            .append("receipt", transaction.receipt, null, false)

        /**
         * The request id, batch number, amount and type, rebuilt on every call.
         */
        private fun shortText(transaction: TransactionImpl): String = transaction.describeNamed(
            "Transaction",
            transaction.requestId,
            transaction.batchNumber,
            transaction.amount,
            transaction.type)

        /**
         * Here the date is the raw epoch-millisecond Long, not the Date used in structured output.
         * The receipt shows only as the marker "R" when present and as null otherwise, and the AID
         * appears as its aid and name parts.
         */
        private fun fullText(transaction: TransactionImpl): String = transaction.describeNamed(
            "Transaction",
            transaction.requestId,
            transaction.terminalId,
            transaction.posReferenceNumber,
            transaction.batchNumber,
            transaction.batchType,
            transaction.auditNumber,
            transaction.acquirerStoreId,
            transaction.scheme,
            transaction.aid.aid,
            transaction.aid.name,
            transaction.date,
            transaction.type,
            transaction.amount,
            transaction.state,
            if (transaction.receipt == null) null else "R")

        private fun bundleOutput(transaction: TransactionImpl, outputType: OutputType<PersistableBundle>): PersistableBundle =
            transactionAttributes(BundleOutput(outputType), transaction).build()

        private fun jsonOutput(transaction: TransactionImpl, outputType: OutputType<String>): String =
            transactionAttributes(JsonOutput(outputType), transaction).build()

        /**
         * Only CSV forwards level into both the writer and the attribute list. Bundle and JSON use
         * the default null.
         */
        private fun csvOutput(transaction: TransactionImpl, outputType: OutputType<String>, level: Int?) =
            transactionAttributes(CsvWriter(outputType, level), transaction, level).build()
    }
}
