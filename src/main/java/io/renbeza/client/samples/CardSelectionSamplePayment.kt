package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment transaction sample for requesting a payment with an amount, logging the
 * application id of the transaction.
 */
class PaymentTransactionWithCardSelectionSamplePayment(override val amount: Amount?,
                                 val logger: Logger
) : PaymentTransaction {

    /**
     * Logs the aid of the transaction along with the request.
     */
    override fun onSuccess(request: Request, transaction: Transaction) {
        // more documentation available in SamplePayment#onSuccess
        logger("Processed payment: %s -> %s: %s", request, transaction.aid, transaction)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // more documentation available in SamplePayment#onFailure
        val template = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        // The exception wraps the request even when it is null, and the template is chosen on
        // that.
        logger(failure.asFailureException(request), template, failure)
    }

}
