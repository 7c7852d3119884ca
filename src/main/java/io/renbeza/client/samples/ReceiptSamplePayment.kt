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
 * Payment transaction sample for requesting a payment that includes an amount and an
 * optional scheme, logging the receipt of the transaction.
 */
class PaymentTransactionWithReceiptSamplePayment(
        override val amount: Amount,
        override val scheme: Scheme?,
        private val logger: Logger
) : PaymentTransaction {

    override fun onSuccess(request: Request, transaction: Transaction) {
        // more documentation available in SamplePayment#onSuccess
        logger("Processed payment with localised receipt: %s -> %s: %s", request, transaction.store, transaction)
        // The receipt is optional, so nothing beyond the first line is logged without one.
        transaction.receipt?.apply {
            logger("Receipt locale: %s -> %s", requestId, locale)
            // The formatted receipt is logged as its own message.
            logger(format())
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // more documentation available in SamplePayment#onFailure
        val template = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        logger(failure.asFailureException(request), template, failure)
        // a transaction may be associated with the failure, in which case its receipt is logged
        failure[Transaction::class.java]?.receipt?.apply {
            logger("Receipt locale: %s -> %s", requestId, locale)
            logger(format())
        }
    }

}
