/*
 * Logs each stage of a loyalty payment for a fixed amount and an optional scheme. The platform
 * hands over the loyalty token in onAmount, which replies through the callback with a changed
 * amount. onCardData reports whether the acquirer supports loyalty under the requested
 * compatibility. onSuccess and onFailure log the result, and all output goes through the injected
 * logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility.FULL
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.getProcessor
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction

class LoyaltyTransactionSampleLoyaltyPayment(
        override val amount: Amount,
        override val scheme: Scheme?,
        private val logger: Logger) : LoyaltyTransaction {

    /**
     * The token is only read within this call, and nothing from it is stored.
     */
    override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
        val acquirerAid = token.acquirerAid
        // The processor is looked up only when the token carries an acquirer AID; otherwise null
        // is logged in its place.
        logger("Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s)",
                if (acquirerAid == null) null else getProcessor(acquirerAid),
                request, token.token, token.scheme, token.partialPan, token.aid, acquirerAid)
        // Replies for the same request with the configured amount divided by two (using Amount's
        // division) instead of the original amount.
        callback(request, amount / 2)
    }

    override fun onCardData(request: Request, type: TransactionType, data: CardData) {
        logger("Card data read in Renbeza app: %s -> %s", data.aid, data.acquirerAid)
        val acquirerTerminal = data.acquirerAid.acquirerTerminal
        val supported = acquirerTerminal.loyaltyPolicy.supported
        val compatibility = request.options.compatibility
        // FULL support logs that the transaction continues. Otherwise the text reads may when
        // supported is null and does when it is not. The outcome is will continue unless
        // compatibility is FULL, in which case it is may fail or will fail by the same null test.
        // For example, supported null with FULL compatibility logs that the processor may not
        // support loyalty and the transaction may fail.
        if (supported == FULL) logger("Payment processor *does* support loyalty, transaction will continue with %s compatibility: %s", compatibility, acquirerTerminal)
        else logger("Payment processor %s *not* support loyalty, transaction %s because %s compatibility is specified: %s", if (supported == null) "may" else "does", if (compatibility == FULL) if (supported == null) "may fail" else "will fail" else "will continue", compatibility, acquirerTerminal)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed loyalty payment with scheme: %s -> %s: %s -> %s",
                request, transaction.scheme, transaction.store, transaction)
        // The loyalty token may be null, in which case the text not available is logged.
        val loyaltyToken = transaction.loyaltyToken
        logger("Loyalty token: %s", loyaltyToken ?: "not available")
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val message = if (request == null) "Could not get request id for loyalty payment: %s"
        else "Could not process loyalty payment: $request -> %s"
        // A non-null failure message is appended as " - failure message: <text>" after the
        // template, whose single %s is still filled by the failure.
        val failureMessage = failure.failureMessage
        val finalMessage = if (failureMessage == null) message else "$message - failure message: $failureMessage"
        logger(failure.asFailureException(request), finalMessage, failure)
    }

}
