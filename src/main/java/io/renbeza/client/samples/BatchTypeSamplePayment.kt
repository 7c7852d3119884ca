package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment transaction sample that can be used for requesting a payment with a specified
 * batch type, amount and optional scheme.
 */
class PaymentTransactionWithBatchTypeSamplePayment(override val amount: Amount?,
                             /**
                              * Card scheme for the payment, if known in advance.
                              */
                             override val scheme: Scheme?,
                             private val logger: Logger,
                             private val batchType: BatchType?) : PaymentTransaction
{
    override fun onSuccess(request: Request, transaction: Transaction) {
        // more documentation available in SamplePayment#onSuccess
        val scheme: Scheme = this.scheme ?: return transaction.scheme?.let { cardScheme ->
            logger("Processed payment with batch type %s and default scheme: %s -> %s: %s -> %s", batchType, request, transaction.store, cardScheme, transaction)
        } ?: run {
            logger("Processed payment with batch type %s and no scheme (no default): %s -> %s: %s", batchType, request, transaction.store, transaction)
        }
        // Past the early return, scheme is non-null, so this when needs no null branch.
        when(scheme) {
            // if we explicitly specified no scheme we can print out the detected card scheme, if any
            Scheme.NO_SCHEME -> transaction.scheme?.let { cardScheme ->
                logger("Processed payment with batch type %s and default scheme (ignored no scheme): %s -> %s: %s -> %s", batchType, request, transaction.store, cardScheme, transaction)
            } ?: run {
                logger("Processed payment with batch type %s and no scheme: %s -> %s: %s", batchType, request, transaction.store, transaction)
            }
            // a specific scheme was specified
            else -> logger("Processed payment with batch type %s and specified scheme: %s -> %s: %s -> %s", batchType, request, transaction.store, transaction.scheme, transaction)
        }
    }
    
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Only the failure fills the %s. The batch type is not part of failure logging.
        val template = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        logger(failure.asFailureException(request), template, failure)
    }

}
