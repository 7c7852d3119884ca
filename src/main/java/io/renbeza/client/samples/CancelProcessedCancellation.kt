/*
 * Logs the outcome of cancelling an earlier processed result, taking the request id from that
 * Processed object. Both callbacks log through the injected logger, and the failure path adds an
 * exception derived from the failure.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction

class CancelTransactionProcessedSampleCancellation @JvmOverloads constructor(
        private val processed: Processed,
        private val logger: Logger) : CancelTransaction {

    /**
     * Read once at construction, so the id always matches the Processed value kept for later
     * logging.
     */
    override val requestId: String = processed.requestId

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed cancellation: %s -> %s: %s -> %s", request, transaction.store, transaction, processed)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val message = if (request == null) "Could not get request id for cancellation: %s -> %s"
        else "Could not process cancellation: $request -> %s: %s"
        logger(failure.asFailureException(request), message, failure, processed)
    }

}
