package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.RefundTransaction

/**
 * Refund transaction sample for requesting a refund that starts without an amount, the amount
 * being set later.
 */
class RefundTransactionLateAmountSampleRefund(
        override val scheme: Scheme?,
        private val logger: Logger
) : RefundTransaction {

    /**
     * The amount starts null and is a var so it can be set after the refund has been requested.
     */
    override var amount: Amount? = null

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed refund: %s -> %s: %s -> %s", request, transaction.store, transaction.amount, transaction)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // A null request means no request id was obtained, so the log has no request to show.
        val template = if (request != null) "Could not process refund: $request -> %s" else "Could not get request id for refund: %s"
        logger(failure.asFailureException(request), template, failure)
    }

}
