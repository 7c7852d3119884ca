package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment transaction sample for requesting a payment that includes an amount, logging
 * the application id of the transaction.
 */
class PaymentTransactionWithApplicationIdSamplePayment(override val amount: Amount?,
                                 val logger: Logger) : PaymentTransaction
{
    // Logs the application id (aid) the transaction was processed with.
    override fun onSuccess(request: Request, transaction: Transaction) {
        // more documentation available in SamplePayment#onSuccess
        logger("Processed payment with specific application id: %s -> %s: %s", request, transaction.aid, transaction)
    }
    
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // more documentation available in SamplePayment#onFailure
        val template = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        // The request is null when no request id could be obtained, and the template is chosen on
        // that.
        logger(failure.asFailureException(request), template, failure)
    }
}
