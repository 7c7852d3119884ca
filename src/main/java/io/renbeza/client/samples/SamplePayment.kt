package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment transaction sample for requesting a payment that includes an amount and
 * an optional scheme.
 */
class PaymentTransactionSamplePayment(
        override val amount: Amount,
        override val scheme: Scheme?,
        private val logger: Logger
) : PaymentTransaction {

    override fun onSuccess(request: Request, transaction: Transaction) {
        // the log output depends on the requested scheme and the scheme of the transaction
        when(scheme) {
            // if we didn't specify a scheme ourselves we can print out the detected card scheme, if any
            null -> transaction.scheme?.let { scheme ->
                logger("Processed payment with default scheme: %s -> %s: %s -> %s", request, transaction.store, scheme, transaction)
            } ?: run {
                logger("Processed payment with no scheme (no default): %s -> %s: %s", request, transaction.store, transaction)
            }
            // if we explicitly specified no scheme we can print out the detected card scheme, if any
            Scheme.NO_SCHEME -> transaction.scheme?.let { scheme ->
                logger("Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s", request, transaction.store, scheme, transaction)
            } ?: run {
                logger("Processed payment with no scheme: %s -> %s: %s", request, transaction.store, transaction)
            }
            // a specific scheme was specified
            else -> logger("Processed payment with specified scheme: %s -> %s: %s -> %s", request, transaction.store, transaction.scheme, transaction)
        }
    }

    /**
     * Only the aid and acquirer aid of the card data are logged.
     */
    override fun onCardData(request: Request, type: TransactionType, data: CardData) {
        // card data read in the Renbeza app
        logger("Card data read in Renbeza app: %s -> %s", data.aid, data.acquirerAid)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // in case of failure the request may be null
        val base = if (request != null) "Could not process payment: $request -> %s" else "Could not get request id for payment: %s"
        // The failure message is appended only when present, so the base template keeps its single
        // %s either way.
        val template = failure.failureMessage?.let { "$base - failure message: $it" } ?: base
        logger(failure.asFailureException(request), template, failure)
    }

}
