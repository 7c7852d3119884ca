package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.isSuccessNull
import io.renbeza.client.toResult
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountOf
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Samples of getting batches, transactions and receipts via suspending calls.
 */
public object GetTransactionCallSuspendSamples {
    /**
     * Demonstrate getting an outcome as a nullable list of batches catching any failures.
     *
     * @param client the RenbeZa [Client].
     */
    public suspend fun getBatchesOutcomeSample(client: Client) {
        val log = client.log
        // The outcome is destructured into a value and a failure. A failure is checked first
        // because batches may be null when a failure is present.
        val (batches, failure) = GetBatches.callCatching(client)
        when {
            failure != null -> log(failure.error, "Could not get batches: %s", failure.requestId)
            batches.isNullOrEmpty() -> log("No batches")
            else -> log("Got %d batch(es): %s", batches.size, batches)
        }
    }

    /**
     * Demonstrate getting a list of batches.
     *
     * @param client the RenbeZa [Client].
     */
    public suspend fun getBatchesSample(client: Client) {
        val log = client.log
        try {
            val batches = GetBatches.call(client.transactionManager)
            val size = batches.size
            when {
                size == 0 -> log("No batches")
                else -> {
                    log("Got %d batch(es): %s", size, batches)
                    // Only the first batch in the returned list is followed up with a transaction
                    // listing.
                    val batch = batches[0].batchNumber
                    getTransactionsSample(client, batch)
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not get batches")
        }
    }

    /**
     * Demonstrate composing an end-of-day report per batch date with an optional [filterDate] and
     * other option filter arguments like [tier], [entity] and [locale]. Note that each underlying call
     * to [call] can throw if any to be called activity fails.
     *
     * @param client the RenbeZa [Client].
     * @param date the optional date passed on to the batch and transaction calls.
     * @param filterDate the optional batch date as `dd-MM-yyyy` to include, `null` = all dates.
     * @param tier the optional [Tier] to include, `null` = all origins.
     * @param entity the optional [Entity] to include, `null` = all entities.
     * @param locale the optional [Locale], default is system locale.
     */
    public suspend fun getEndOfDaySample(client: Client, date: Long? = null, filterDate: String? = null,
                                         tier: Tier? = null, entity: Entity? = null, locale: Locale = Locale.getDefault()) {
        val log = client.log
        try {
            // SimpleDateFormat is not thread safe. Here it is created per call and used only
            // within this call.
            val format = SimpleDateFormat("dd-MM-yyyy", locale)
            val batches = GetBatches.call(client.transactionManager, date)

            // Here chunk() is used only to learn whether the list was capped. Every batch in the
            // full list is still iterated below. A null result is treated the same as not capped.
            val cappedBatches = batches.chunk()
            val filteredBatches = ArrayList<Batch>()
            for (batch in batches) {
                if (filterDate == null) {
                    filteredBatches.add(batch)
                    continue
                }
                // The batch date is a millisecond timestamp rendered in the default time zone, so
                // a batch close to midnight can fall on a different day than on a device in
                // another zone. The comparison is exact string equality, so filterDate must use
                // two-digit day and month, as in "05-03-2024".
                val batchDate = format.format(Date(batch.date))
                if (batchDate == filterDate) {
                    filteredBatches.add(batch)
                }
            }

            // Batches are grouped by the same dd-MM-yyyy text the filter compares against, so each
            // map key is one calendar day in the given locale's formatting. Only batches that
            // passed the filter are grouped, so the count logged as filtered batches is the number
            // of distinct dates, not the number of batches.
            val batchesByDate = filteredBatches.groupBy { format.format(it.date) }

            log("Date:             %s", filterDate ?: "any")
            when {
                // When an entity is given, it is shown instead of the tier.
                entity != null -> log("Entity:           %s", entity)
                else -> log("Origin:           %s", tier ?: "any")
            }
            log("Locale:           %s", locale)
            when {
                cappedBatches != null && cappedBatches.capped -> log("All batches:      %d (capped!)", batches.size)
                else -> log("All batches:      %d", batches.size)
            }
            log("Filtered batches: %d", batchesByDate.size)
            for ((reportDate, dateBatches) in batchesByDate) {
                log("End-of-day report date: %s", reportDate)
                log("----------------------------------")
                for (batch in dateBatches) {
                    // Each batch fetch can throw FailureException. That abandons the whole report,
                    // including batches not yet printed.
                    val transactions = GetTransactions.call(client.transactionManager, batch.batchNumber, tier, entity, date)
                    // When a chunk is present, its end is logged as the transaction count.
                    // Otherwise the plain list size is used. Totals are still computed over every
                    // transaction in the list.
                    val cappedTransactions = transactions.chunk()

                    // Only COMPLETED transactions contribute to the report. Every other state is
                    // shown only in the all-transactions count.
                    val completedTransactions = transactions.filter { TransactionStates.COMPLETED == it.state }
                    val completedSize = completedTransactions.size
                    // This zero amount in the batch currency seeds every total, and it is the
                    // fallback for schemes that have no entries of a given kind. That way,
                    // additions never mix currencies, provided the transactions share the batch
                    // currency.
                    val zero = amountOf(0, batch.currency)

                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)
                    log("- Batch type:             %s", batch.batchType)
                    when {
                        cappedTransactions != null && cappedTransactions.capped -> log("- All transactions:       %d (capped!)", cappedTransactions.end)
                        else -> log("- All transactions:       %d", cappedTransactions?.end ?: transactions.size)
                    }
                    log("- Completed transactions: %d", completedSize)

                    val totalProcessors = HashMap<PaymentProcessor, Int>()
                    // Each Pair holds a running amount and a count of contributing transactions.
                    // For example, two purchases of 10.00 give (20.00, 2).
                    var totalPurchase = Pair(zero, 0)
                    var totalTips = Pair(zero, 0)
                    var totalSurcharges = Pair(zero, 0)
                    var totalRefund = Pair(zero, 0)
                    var totalUnknown = Pair(zero, 0)

                    // When there are no completed transactions, the per-scheme section is skipped.
                    // The totals below then print zero amounts in the batch currency.
                    if (completedSize > 0) {
                        // Completed transactions are taken to be ordered newest first, so the last
                        // one holds the lowest STAN and the first one holds the highest. If the
                        // order were reversed, these two labels would swap.
                        log("- Min STAN:               %s", completedTransactions.last().auditNumber)
                        log("- Max STAN:               %s", completedTransactions.first().auditNumber)
                        val purchases = HashMap<String, Pair<Amount, Int>>()
                        val refunds = HashMap<String, Pair<Amount, Int>>()
                        val tips = HashMap<String, Pair<Amount, Int>>()
                        val surcharges = HashMap<String, Pair<Amount, Int>>()
                        val unknowns = HashMap<String, Pair<Amount, Int>>()
                        // A LinkedHashSet keeps schemes in the order they were first seen, which
                        // gives a stable per-scheme report. The set also removes duplicate
                        // schemes.
                        val schemes = LinkedHashSet<String>()
                        val schemeProcessors = HashMap<String, MutableMap<PaymentProcessor, Int>>()
                        for (transaction in completedTransactions) {
                            val amount = transaction.amount
                            val tip = transaction.tip?.amount
                            // The surcharge is turned into an Amount in the transaction's own
                            // currency. That lets it be added to other surcharges for the same
                            // scheme.
                            val surcharge = transaction.surcharge?.let { amountOf(it, amount.currency) }
                            val scheme = transaction.aid.scheme
                            schemes.add(scheme)
                            val processor = transaction.processor
                            // This keeps per-scheme processor counts. The first transaction for a
                            // scheme creates its map with a count of 1, and later ones increment
                            // that count.
                            val latestSchemeProcessors = schemeProcessors[scheme]
                            if (latestSchemeProcessors == null) {
                                schemeProcessors[scheme] = mutableMapOf(processor to 1)
                            } else {
                                val count = latestSchemeProcessors.getOrElse(processor) { 0 }
                                latestSchemeProcessors[processor] = count + 1
                            }
                            when (transaction.type) {
                                TransactionTypes.PURCHASE -> {
                                    val previous = purchases[scheme]
                                    when (previous) {
                                        null -> purchases[scheme] = Pair(amount, 1)
                                        else -> purchases[scheme] = Pair(previous.first + amount, previous.second + 1)
                                    }
                                    // Tips and surcharges are counted only for purchases. A
                                    // purchase without a tip adds nothing to the tip count.
                                    if (tip != null) {
                                        val previousTip = tips[scheme]
                                        when (previousTip) {
                                            null -> tips[scheme] = Pair(tip, 1)
                                            else -> tips[scheme] = Pair(previousTip.first + tip, previousTip.second + 1)
                                        }
                                    }
                                    if (surcharge != null) {
                                        val previousSurcharge = surcharges[scheme]
                                        when (previousSurcharge) {
                                            null -> surcharges[scheme] = Pair(surcharge, 1)
                                            else -> surcharges[scheme] = Pair(previousSurcharge.first + surcharge, previousSurcharge.second + 1)
                                        }
                                    }
                                }
                                TransactionTypes.REFUND -> {
                                    val refund = refunds[scheme]
                                    when (refund) {
                                        // Refunds are accumulated as negative amounts. The first
                                        // refund is negated, and each later one is subtracted, so
                                        // the refund total is at most zero. For example, refunds
                                        // of 5.00 and 3.00 give -8.00.
                                        null -> refunds[scheme] = Pair(amount.negated(), 1)
                                        else -> refunds[scheme] = Pair(refund.first - amount, refund.second + 1)
                                    }
                                }
                                else -> {
                                    val unknown = unknowns[scheme]
                                    when (unknown) {
                                        null -> unknowns[scheme] = Pair(amount, 1)
                                        else -> unknowns[scheme] = Pair(unknown.first + amount, unknown.second + 1)
                                    }
                                }
                            }
                        }
                        for (scheme in schemes) {
                            log("- Scheme:                 %s", scheme)
                            val processors = schemeProcessors[scheme] ?: LinkedHashMap()
                            val purchase = purchases[scheme] ?: Pair(zero, 0)
                            val tip = tips[scheme] ?: Pair(zero, 0)
                            val surcharge = surcharges[scheme] ?: Pair(zero, 0)
                            val refund = refunds[scheme] ?: Pair(zero, 0)
                            val unknown = unknowns[scheme] ?: Pair(zero, 0)
                            totalPurchase = Pair(totalPurchase.first + purchase.first, totalPurchase.second + purchase.second)
                            totalTips = Pair(totalTips.first + tip.first, totalTips.second + tip.second)
                            totalSurcharges = Pair(totalSurcharges.first + surcharge.first, totalSurcharges.second + surcharge.second)
                            totalRefund = Pair(totalRefund.first + refund.first, totalRefund.second + refund.second)
                            for ((processor, count) in processors) {
                                // Processor counts are merged across schemes into a per-batch
                                // total. totalProcessors is created per batch, so counts never
                                // carry over from one batch to the next.
                                totalProcessors[processor] = count + totalProcessors.getOrElse(processor) { 0 }
                                log("  Processor:              %s = %d", processor, count)
                            }
                            log("  Purchases:              %d = %s", purchase.second, purchase.first.forDisplay(locale))
                            log("  Tips:                   %d = %s", tip.second, tip.first.forDisplay(locale))
                            log("  Surcharges:             %d = %s", surcharge.second, surcharge.first.forDisplay(locale))
                            log("  Refunds:                %d = %s", refund.second, refund.first.forDisplay(locale))
                            // Unknowns are printed and added to the batch total only when their
                            // sum is positive. A zero or negative sum is skipped entirely.
                            if (0L < unknown.first.minor) {
                                log("  Unknowns:               %d = %s", unknown.second, unknown.first.forDisplay(locale))
                                totalUnknown = Pair(totalUnknown.first + unknown.first, totalUnknown.second + unknown.second)
                            }
                        }
                    }
                    for ((processor, count) in totalProcessors) {
                        log("= Total processor:        %s = %d", processor, count)
                    }
                    log("= Total purchase:         %d = %s", totalPurchase.second, totalPurchase.first.forDisplay(locale))
                    log("= Total tips:             %d = %s", totalTips.second, totalTips.first.forDisplay(locale))
                    log("= Total surcharges:       %d = %s", totalSurcharges.second, totalSurcharges.first.forDisplay(locale))
                    log("= Total refund:           %d = %s", totalRefund.second, totalRefund.first.forDisplay(locale))
                    // Because refunds are already negative, adding them to purchases yields the
                    // net figure. For example, purchases of 100.00 and refunds of -8.00 give
                    // 92.00. Tips, surcharges and unknown types are left out of this total.
                    log("= Total:                  %s", (totalPurchase.first + totalRefund.first).forDisplay(locale))
                    // The batch's own amount, tips and surcharges are printed next to the computed
                    // totals so the two can be compared.
                    log("= Batch total:            %s", batch.amount.forDisplay(locale))
                    log("= Batch tips:             %s", batch.tips?.forDisplay(locale) ?: "none")
                    log("= Batch surcharges:       %s", batch.surcharges?.forDisplay(locale) ?: "none")
                    if (0L < totalUnknown.first.minor) {
                        log("= Total unknown:          %d = %s", totalUnknown.second, totalUnknown.first.forDisplay(locale))
                    }
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not generate End-of-Day report(s)")
        }
    }

    /**
     * Demonstrate getting an outcome as a nullable receipt with optional [locale] catching any failures.
     * Note that a [receiptNumber] not found returns `null`.
     *
     * @param client the RenbeZa [Client].
     * @param receiptNumber the receipt number or id typically scanned via a barcode or similar.
     * @param locale the optional [Locale], default is none.
     */
    public suspend fun getReceiptOutcomeSample(client: Client, receiptNumber: String, locale: Locale? = null) {
        val log = client.log
        val (receipt, failure) = GetReceipt.callCatching(client, receiptNumber, locale)
        when {
            failure != null -> log(failure.error, "Could not get receipt: %s", receiptNumber)
            receipt == null -> log("No such receipt: %s", receiptNumber)
            // The receipt may come back in a locale other than the one requested, so that case is
            // logged separately.
            null != locale && locale != receipt.locale -> log("Got localised receipt in different locale: %s -> %s (%s): %s", receiptNumber, receipt.locale, locale, receipt)
            else -> log("Got localised receipt: %s -> %s: %s", receiptNumber, receipt.locale, receipt)
        }
    }

    /**
     * Demonstrate getting a receipt with optional [locale]. Note that a [receiptNumber] not found returns `null`.
     *
     * @param client the RenbeZa [Client].
     * @param receiptNumber the receipt number or id typically scanned via a barcode or similar.
     * @param locale the optional [Locale], default is none.
     */
    public suspend fun getReceiptSample(client: Client, receiptNumber: String, locale: Locale? = null) {
        val log = client.log
        try {
            when (val receipt = GetReceipt.call(client.transactionManager, receiptNumber, locale)) {
                null -> log("No such receipt: %s", receiptNumber)
                else -> when {
                    null != locale && locale != receipt.locale -> log("Got localised receipt in different locale: %s -> %s (%s): %s", receiptNumber, receipt.locale, locale, receipt)
                    else -> log("Got localised receipt: %s -> %s: %s", receiptNumber, receipt.locale, receipt)
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not get receipt: %s", receiptNumber)
        }
    }

    /**
     * Demonstrate getting a transaction outcome by [transactionId] catching any failures.
     *
     * @param client the RenbeZa [Client].
     * @param transactionId the transaction identifier to get.
     * @return the given [Transaction] or `null` if [transactionId] doesn't refer to an existing transaction.
     */
    public suspend fun getTransactionOutcomeSample(client: Client, transactionId: String): Transaction? {
        val log = client.log
        val (transaction, failure) = GetTransaction.callCatching(client, transactionId)
        when (transaction) {
            // A null transaction covers both a missing id and a failure. In the failure case, the
            // error is passed to the log, and in the missing case it is null.
            null -> log(failure?.error, "No such transaction: %s", transactionId)
            else -> log("Got transaction with state: %s -> %s: %s", transactionId, transaction.state, transaction)
        }
        return transaction
    }

    /**
     * Demonstrate getting a transaction result by [transactionId] catching any failures.
     *
     * @param client the RenbeZa [Client].
     * @param transactionId the transaction identifier to get.
     * @return the given [Transaction] or `null` if [transactionId] doesn't refer to an existing transaction.
     */
    public suspend fun getTransactionResultSample(client: Client, transactionId: String): Transaction? {
        val log = client.log
        val result = GetTransaction.callCatching(client, transactionId).toResult()
        val transaction = result.getOrNull()
        val error = result.exceptionOrNull()
        when (transaction) {
            // A successful null result means the transaction was not found, so no error is logged.
            // Otherwise the captured exception is passed along.
            null -> log(if (result.isSuccessNull) null else error, "No such transaction: %s", transactionId)
            else -> log("Got transaction with state: %s -> %s: %s", transactionId, transaction.state, transaction)
        }
        return transaction
    }

    /**
     * Demonstrate getting a transaction by [transactionId].
     *
     * @param client the RenbeZa [Client].
     * @param transactionId the transaction identifier to get.
     * @return the given [Transaction] or `null` if [transactionId] doesn't refer to an existing transaction.
     */
    public suspend fun getTransactionSample(client: Client, transactionId: String): Transaction? {
        val log = client.log
        try {
            when (val transaction = GetTransaction.call(client.transactionManager, transactionId)) {
                null -> log("No such transaction: %s", transactionId)
                else -> {
                    log("Got transaction with state: %s -> %s: %s", transactionId, transaction.state, transaction)
                    return transaction
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", transactionId)
        }
        // This is reached when the transaction is not found or a failure was caught.
        return null
    }

    /**
     * Demonstrate getting a transaction with its receipt in a given locale by [transactionId].
     *
     * @param client the RenbeZa [Client].
     * @param transactionId the transaction identifier to get.
     * @param locale the optional [Locale].
     */
    public suspend fun getTransactionWithReceiptSample(client: Client, transactionId: String, locale: Locale?) {
        val log = client.log
        try {
            when (val transaction = GetTransaction.call(client.transactionManager, transactionId, locale)) {
                null -> log("No such transaction: %s", transactionId)
                else -> log("Got transaction with state: %s -> %s: %s", transactionId, transaction.state, transaction)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", transactionId)
        }
    }

    /**
     * Demonstrate getting an outcome as a nullable list of transactions with optional [batchNumber],
     * [tier] and [entity] catching any failures.
     *
     * @param client the RenbeZa [Client].
     * @param batchNumber the optional batch number, default is null.
     * @param tier the optional [Tier] to include, `null` = all origins, default is null.
     * @param entity the optional [Entity] to include, `null` = all entities, default is null.
     */
    public suspend fun getTransactionsOutcomeSample(client: Client, batchNumber: String? = null, tier: Tier? = null, entity: Entity? = null) {
        val log = client.log
        val (transactions, failure) = GetTransactions.callCatching(client, batchNumber, tier, entity)
        when {
            failure != null -> log(failure.error, "Could not get transactions: %s", failure.requestId)
            transactions.isNullOrEmpty() -> log("No transactions")
            else -> log("Got %d transaction(s): %s -> %s", transactions.size, entity ?: tier, transactions)
        }
    }

    /**
     * Demonstrate getting a transaction list with optional [batchNumber], [tier] and [entity].
     *
     * @param client the RenbeZa [Client].
     * @param batchNumber the optional batch number, default is null.
     * @param tier the optional [Tier] to include, `null` = all origins, default is null.
     * @param entity the optional [Entity] to include, `null` = all entities, default is null.
     */
    public suspend fun getTransactionsSample(client: Client, batchNumber: String? = null, tier: Tier? = null, entity: Entity? = null) {
        val log = client.log
        try {
            var transactions = GetTransactions.call(client.transactionManager, batchNumber, tier, entity)
            val size = transactions.size
            when {
                size == 0 -> log("No transactions: %s", entity ?: tier)
                else -> log("Got %d transaction(s): %s -> %s", transactions.size, entity ?: tier, transactions)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transactions: %s", entity ?: tier)
        }
    }


}
