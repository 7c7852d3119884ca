package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.toJson
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.RefundTransaction

/**
 * Refund sample carrying an optional POS reference number, and logging whether the transaction
 * returned one.
 */
class RefundTransactionWithPosReferenceNumberSampleRefund(
        override val amount: Amount?,
        override val posReferenceNumber: String?,
        private val logger: Logger
) : RefundTransaction {

    override fun onSuccess(request: Request, transaction: Transaction) {
        // This is null when the transaction returned no POS reference number. Both branches log
        // the transaction as JSON.
        val posReferenceNumber: String? = transaction.posReferenceNumber
        val compatibility = request.options.compatibility
        if (posReferenceNumber == null) {
            logger("Processed refund with %s compatibility without pos reference number: %s -> %s", compatibility, request, transaction.toJson())
        } else {
            logger("Processed refund with %s compatibility with pos reference number: %s -> %s = %s", compatibility, request, posReferenceNumber, transaction.toJson())
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Without a request there are no options, so "default" is logged as the compatibility.
        val compatibility = request?.options?.compatibility ?: "default"
        val template = if (request != null) "Could not process refund with $compatibility compatibility: $request -> %s" else "Could not get request id for refund: %s"
        logger(failure.asFailureException(request), template, failure)
    }

}
