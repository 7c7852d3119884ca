/*
 * Sends batch, transaction and receipt requests through the client's transaction manager, and logs
 * each result through the client's logger. Each sample method hands one of the Get* calls a
 * callback that passes the result and failure to the matching log method. Each sample returns that
 * call's Boolean unchanged. When the batch log method gets a non-empty batch list, it starts a
 * transactions request for the first batch, so one batch request leads to a second request.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Tier
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import java.util.Locale

// Get functions
object GetTransactionCallSamples {

    @JvmStatic
    fun logBatchesResult(logger: Logger, client: Client, batches: List<Batch>?, failure: Failure?) {
        when {
            // The failure check comes first, so a failure is logged as an error even if a batch
            // list also arrived.
            failure !== null -> logger(failure.asFailureException(), "Could not get batches")
            batches.isNullOrEmpty() -> logger("No batches")
            else -> {
                logger("Got %d batch(es): %s", batches.size, batches)
                // Only the first batch is followed up, and tier and entity are left at their null
                // defaults.
                getTransactionsSample(client, batches[0].batchNumber)
            }
        }
    }

    @JvmStatic
    fun logTransactionsResult(logger: Logger, batchNumber: String?, entity: Entity?, tier: Tier?, transactions: List<Transaction>?, failure: Failure?) {
        when {
            // The pair shows the entity when one is set, and falls back to the tier otherwise.
            // Both null prints "null".
            failure !== null -> logger(failure.asFailureException(), "Could not get transactions: (%s, %s)", batchNumber, entity ?: tier)
            transactions.isNullOrEmpty() -> logger("No transactions: (%s, %s)", batchNumber, entity ?: tier)
            else -> logger("Got %d transaction(s): (%s, %s) -> %s", transactions.size, batchNumber, entity ?: tier, transactions)
        }
    }

    @JvmStatic
    fun logTransactionResult(logger: Logger, transactionId: String?, transaction: Transaction?, failure: Failure?) = when {
        failure !== null -> logger(failure.asFailureException(), "Could not get transaction: %s", transactionId)
        transaction === null -> logger("No such transaction: %s", transactionId)
        else -> logger("Got transaction: %s -> %s", transactionId, transaction)
    }

    @JvmStatic
    fun logReceiptResult(logger: Logger, transactionId: String?, locale: Locale?, receipt: Receipt?, failure: Failure?) = when {
        failure !== null -> logger(failure.asFailureException(), "Could not get receipt: %s", transactionId)
        receipt === null -> logger("No such receipt: %s", transactionId)
        // A locale mismatch is reported only when a locale was asked for. A null locale always
        // falls through to the plain message.
        locale !== null && locale != receipt.locale -> logger("Got localised receipt in different locale: %s -> %s (%s): %s", transactionId, receipt.locale, locale, receipt)
        else -> logger("Got localised receipt: %s -> %s: %s", transactionId, receipt.locale, receipt)
    }

    @JvmStatic
    fun logTransactionWithReceiptResult(logger: Logger, transactionId: String?, locale: Locale?, transaction: Transaction?, failure: Failure?) {
        // This uses a safe call because the transaction may be null. The receipt itself may also
        // be null.
        val receipt = transaction?.receipt
        when {
            failure !== null -> logger(failure.asFailureException(), "Could not get transaction: %s", transactionId)
            transaction === null -> logger("No such transaction: %s", transactionId)
            // Unlike logReceiptResult, this also compares a null locale. Asking with null and
            // getting a Locale.FRANCE receipt takes this branch. So does asking for a locale and
            // getting no receipt. Both sides null counts as a match.
            locale != receipt?.locale -> logger("Got transaction with localised receipt in different locale: %s -> %s -> %s: (%s): %s", transactionId, transaction, receipt?.locale, locale, receipt)
            else -> logger("Got transaction with localised receipt: %s -> %s -> %s: %s", transactionId, transaction, receipt?.locale, receipt)
        }
    }

    // region get transaction(s)/receipt

    @JvmStatic
    fun getBatchesSample(client: Client, id: Long? = null): Boolean {
        // The logger is read once here, and the callback logs through that captured value.
        val log = client.log
        return GetBatches.call(client.transactionManager, id) { batches, failure ->
            logBatchesResult(log, client, batches, failure)
        }
    }

    @JvmStatic
    fun getReceiptSample(client: Client, transactionId: String, locale: Locale? = null, id: Long? = null): Boolean {
        val log = client.log
        return GetReceipt.call(client.transactionManager, transactionId, locale, id) { receipt, failure ->
            logReceiptResult(log, transactionId, locale, receipt, failure)
        }
    }

    @JvmStatic
    fun getTransactionSample(client: Client, transactionId: String, id: Long? = null): Boolean {
        val log = client.log
        // This passes null in the locale slot, where getTransactionWithReceiptSample passes the
        // caller's locale.
        return GetTransaction.call(client.transactionManager, transactionId, null, id) { transaction, failure ->
            logTransactionResult(log, transactionId, transaction, failure)
        }
    }

    @JvmStatic
    fun getTransactionWithReceiptSample(client: Client, transactionId: String, locale: Locale?, id: Long? = null): Boolean {
        val log = client.log
        return GetTransaction.call(client.transactionManager, transactionId, locale, id) { transaction, failure ->
            logTransactionWithReceiptResult(log, transactionId, locale, transaction, failure)
        }
    }

    /**
     * Every filter and the id default to null. Each one is passed to GetTransactions unchanged.
     */
    @JvmStatic
    fun getTransactionsSample(client: Client, batchNumber: String? = null, tier: Tier? = null, entity: Entity? = null, id: Long? = null): Boolean {
        val log = client.log
        return GetTransactions.call(client.transactionManager, batchNumber, tier, entity, id) { transactions, failure ->
            logTransactionsResult(log, batchNumber, entity, tier, transactions, failure)
        }
    }

    // endregion
}
