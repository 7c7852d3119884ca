package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment sample that takes its result early, through [onResult], and logs how long after the
 * request was complete in the Renbeza app the POS app was back.
 */
class PaymentTransactionWithSwitchBackTimeoutAndEarlyResultSamplePayment(
        override val amount: Amount,
        private val logger: Logger
) : PaymentTransaction, RequestHandler {

    /**
     * With earlyResult, the result comes first through onResult. processingUpdates reports
     * progress through onProcessing.
     */
    override val earlyResult: Boolean = true
    override val processingUpdates: Boolean = true

    private var completedAt: Long? = null

    override fun onRequest(request: Request) {
        logger("Payment requested: %s", request)
    }

    override fun onProcessing(request: Request, requestId: String?) {
        logger("Payment processing in Renbeza: %s -> %s", requestId, request)
        // completedAt keeps the time a complete state was last seen, and onFinal measures from it.
        if (request.state.complete) {
            completedAt = System.currentTimeMillis()
            logger("Payment processing completed in Renbeza: %s", request)
        }
    }

    override fun onResult(request: Request, result: Transaction?, failure: Failure?) {
        logger("Payment processing early result: (%s, %s)", result ?: "no result", failure ?: "no failure")
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed payment: %s -> %s: %s -> %s", request, transaction.store, transaction.amount, transaction)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        logger(failure.asFailureException(request), "Could not ${if (request == null) "get request id for " else "process "}payment${if (request == null) ": %s" else ": $request -> %s"}", failure)
    }

    override fun onFinal(manager: Manager<*>, finalTimeout: Long?, request: Request, result: Any?) {
        // This is null if no complete state was ever seen, and it is then logged as null.
        val completedIn = completedAt?.let { System.currentTimeMillis() - it }
        // sinceLastUpdate may be null, which is logged as "?". A missing switch back timeout is
        // logged as "not specified".
        logger("Back in POS app ~%sms (%s) after request is complete, switch back timeout was %s: %s", request.sinceLastUpdate() ?: "?", completedIn, request.options.switchBackTimeout?.let { "${it}ms" } ?: "not specified", request)
    }

}
