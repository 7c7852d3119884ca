/*
 * Logs the outcome of a cancellation tied to a given request id and transaction. The platform
 * calls onSuccess or onFailure, and both write through the injected logger; the failure path also
 * passes an exception built from the failure.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction

class CancelTransactionIfCancellableSampleCancellation @JvmOverloads constructor(
        override val requestId: String,
        private val logger: Logger,
        private val transaction: Transaction) : CancelTransaction {

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed cancellation: %s -> %s", request, transaction)
    }

    /**
     * The transaction logged here is the one given at construction, not one supplied by the
     * platform.
     */
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val message = if (request == null) "Could not get request id for cancellation: %s -> %s"
        else "Could not process cancellation: $request -> %s: %s"
        logger(failure.asFailureException(request), message, failure, transaction)
    }

}
