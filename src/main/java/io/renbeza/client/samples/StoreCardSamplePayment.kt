/*
 * Implements a payment that asks for the card to be stored. On success it logs the resulting card
 * token and stored flag; on failure it logs a readable reason. Both callbacks tag their log lines
 * with the label given at construction.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.StoreCard

/**
 * Payment transaction sample for requesting a payment with an amount that also
 * stores the card.
 */
class PaymentTransactionWithStoreCardSamplePayment(override val amount: Amount,
                             override val storeCard: StoreCard?,
                             val logger: Logger,
                             private val label: String) : PaymentTransaction
{
    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        logger("Processed payment %s store card with %s compatibility: %s -> (%s, %s) = %s", label, compatibility, request, transaction.cardToken, transaction.cardStored, transaction)
        // When a card token exists, the imported component1 and component2 extensions split it
        // into token and provider.
        transaction.cardToken?.let { (token, provider) -> logger("Card token: %s", token)
                                                         logger("Provider:   %s", provider) }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val compatibility = request?.options?.compatibility ?: "default"
        val template = if (request != null) {
            // Four known codes map to fixed text, and any other code falls back to the failure's
            // own message. For example, code 1510 yields "failure: 1510 -> store card manually
            // cancelled by end-user".
            val reason = when (failure.code) {
                1500 -> "card not supported by payment service provider"
                300 -> "missing privilege(s)"
                1550 -> "payment service provider failed to store the card"
                1510 -> "store card manually cancelled by end-user"
                else -> failure.message
            }
            "Could not process payment %s store card with $compatibility compatibility, failure: ${failure.code} -> $reason; $request -> %s"
        } else {
            "Could not get request id for payment %s store card: %s"
        }
        // Each template holds two %s, filled in order by label and then failure, so the argument
        // order must match.
        logger(failure.asFailureException(request), template, label, failure)
    }

}
