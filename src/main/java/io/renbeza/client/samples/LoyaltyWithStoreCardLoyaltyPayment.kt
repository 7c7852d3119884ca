/*
 * Logs a loyalty payment that may also store the card, labelled by a caller-chosen name. onAmount
 * logs the token and replies with a changed amount. onSuccess logs the card token and the stored
 * flag, and logs both components when a card token exists. onFailure turns a few known failure
 * codes into fixed text. Everything goes through the injected logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.StoreCard

class LoyaltyTransactionWithStoreCardSampleLoyaltyPayment(
    override val amount: Amount,
    override val storeCard: StoreCard?,
    private val logger: Logger,
    private val name: String): LoyaltyTransaction {

    override fun onAmount(request: Request, token: LoyaltyToken, callback: Action.Callback<Amount>) {
        logger("Incoming loyalty token for loyalty payment %s store card: %s -> (%s, %s, %s, %s, %s)",
            name, request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
        // Replies for the same request with amount / 2.
        callback(request, amount / 2)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        val cardToken = transaction.cardToken
        val cardStored = transaction.cardStored
        logger("Processed loyalty payment %s store card with %s compatibility: %s -> (%s, %s) = %s",
            name, compatibility, request, cardToken, cardStored, transaction)
        // Components are logged only for a non-null card token; the first is labelled as the card
        // token and the second as the provider.
        if (cardToken != null) {
            logger("Card token: %s", cardToken.component1())
            logger("Provider:   %s", cardToken.component2())
        }
        val loyaltyToken = transaction.loyaltyToken
        logger("Loyalty token with %s compatibility: %s -> %s", compatibility, request,
            loyaltyToken ?: "not available")
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val compatibility = request?.options?.compatibility ?: "default"
        val message = if (request == null)
            "Could not get request id for loyalty payment %s store card: %s"
        else
            when (failure.code) {
                300 -> "missing privilege(s)"
                1500 -> "card not supported by payment service provider"
                1510 -> "store card manually cancelled by end-user"
                1550 -> "payment service provider failed to store the card"
                else -> failure.message
            }.let {
                "Could not process loyalty payment %s store card with $compatibility compatibility, failure: ${failure.code} -> $it; $request -> %s"
            }
        // In both templates, name fills the first %s and failure fills the second.
        logger(failure.asFailureException(request), message, name, failure)
    }

}
