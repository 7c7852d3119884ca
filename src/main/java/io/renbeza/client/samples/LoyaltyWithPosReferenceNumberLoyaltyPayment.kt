/*
 * Logs a loyalty payment that carries an optional POS reference number. onAmount logs the incoming
 * token and replies with a changed amount. onSuccess chooses between two messages depending on
 * whether the completed transaction has a reference number, and logs the transaction as JSON.
 * onFailure includes the request's compatibility when it can. All output goes to the injected
 * logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.toJson
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction

class LoyaltyTransactionWithPosReferenceNumberSampleLoyaltyPayment(
        override val amount: Amount,
        override val scheme: Scheme?,
        override val posReferenceNumber: String?,
        private val logger: Logger) : LoyaltyTransaction {
    
    override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
        logger("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)",
                request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
        // Replies for the same request with the configured amount divided by two.
        callback(request, amount / 2)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        // The reference number is read from the completed transaction, not from the constructor
        // value, so the log shows what the platform returned.
        val posReferenceNumber = transaction.posReferenceNumber
        val compatibility = request.options.compatibility
        if (posReferenceNumber == null) {
            logger("Processed loyalty payment with %s compatibility without pos reference number: %s -> %s",
                    compatibility, request, toJson(transaction))
        }
        else {
            logger("Processed loyalty payment with %s compatibility with pos reference number: %s -> %s = %s",
                    compatibility, request, posReferenceNumber, toJson(transaction))
        }
        val loyaltyToken = transaction.loyaltyToken
        logger("Loyalty token with %s compatibility: %s -> %s", compatibility, request,
                loyaltyToken ?: "not available")
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Falls back to the text default when the request, its options or their compatibility is
        // null. Only the template used when a request is present includes this value.
        val compatibility = request?.options?.compatibility ?: "default"
        val message = if (request == null)
            "Could not get request id for loyalty payment: %s"
        else
            "Could not process loyalty payment with $compatibility compatibility: $request -> %s"
        logger(failure.asFailureException(request), message, failure)
    }

}
