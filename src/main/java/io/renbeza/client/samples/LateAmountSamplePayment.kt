package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment transaction sample for requesting a payment that starts without an amount,
 * the amount being set later.
 */
class PaymentTransactionLateAmountSamplePayment(
    override val scheme: Scheme?,
    val logger: Logger
) : PaymentTransaction {

    /**
     * Mutable and null at the start, so the payment can begin without an amount and have one
     * assigned later.
     */
    override var amount: Amount? = null

    override fun onSuccess(request: Request, transaction: Transaction) {
        // more documentation available in SamplePayment#onSuccess
        logger("Processed payment: %s -> %s: %s -> %s", request, transaction.store, transaction.amount, transaction)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // more documentation available in SamplePayment#onFailure
        val template = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        // The exception is built from the possibly null request, so the null-request template is
        // logged too.
        logger(failure.asFailureException(request), template, failure)
    }

}
