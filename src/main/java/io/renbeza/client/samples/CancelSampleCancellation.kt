/*
 * Logs the outcome of a cancellation whose request id may be null, writing success and failure
 * messages through the injected logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction

class CancelTransactionSampleCancellation @JvmOverloads constructor(
        override val requestId: String?,
        private val logger: Logger) : CancelTransaction {

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed cancellation: %s -> %s: %s", request, transaction.store, transaction)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Each template has exactly one %s, which the failure argument fills; when a request is
        // present it is interpolated into the text directly.
        val message = if (request == null) "Could not get request id for cancellation: %s"
        else "Could not process cancellation: $request -> %s"
        logger(failure.asFailureException(request), message, failure)
    }

}
