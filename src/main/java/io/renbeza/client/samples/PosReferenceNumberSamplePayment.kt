/*
 * Implements a payment that carries an optional POS reference number. On success it logs whether
 * the finished transaction reports a number; on failure it logs the failure together with the
 * request's compatibility setting.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.toJson
import io.renbeza.client.transaction.PaymentTransaction

class PaymentTransactionWithPosReferenceNumberSamplePayment(override val amount: Amount?,
                                      override val posReferenceNumber: String?,
                                      val logger: Logger) : PaymentTransaction
{
    override fun onSuccess(request: Request, transaction: Transaction) {
        // The branch tests the number reported by the transaction, not the one passed to the
        // constructor. Both branches log the transaction as JSON.
        val posReferenceNumber: String? = transaction.posReferenceNumber
        val compatibility = request.options.compatibility
        if (posReferenceNumber == null) {
            logger("Processed payment with %s compatibility without pos reference number: %s -> %s", compatibility, request, transaction.toJson())
        } else {
            logger("Processed payment with %s compatibility with pos reference number: %s -> %s = %s", compatibility, request, posReferenceNumber, transaction.toJson())
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // more documentation available in SamplePayment#onFailure
        val compatibility = request?.options?.compatibility ?: "default"
        // Compatibility is interpolated only into the request-bound template, where a null options
        // or compatibility shows as "default". The remaining %s takes the failure.
        val template = if (request != null) "Could not process payment with $compatibility compatibility: $request -> %s" else "Could not get request id for payment: %s"
        logger(failure.asFailureException(request), template, failure)
    }
}
