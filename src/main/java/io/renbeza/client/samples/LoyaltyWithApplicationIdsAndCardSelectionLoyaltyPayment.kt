/*
 * Logs each stage of a loyalty payment whose request carries transaction request options with
 * application ids. onAmount and onCardData both read those options back from the request and log
 * the application ids beside the token or card data. onAmount replies with a changed amount, and
 * onCardData states whether the acquirer supports loyalty under the requested compatibility.
 * onSuccess and onFailure log the outcome through the injected logger.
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
import io.renbeza.client.transaction.TransactionRequestOptions

class LoyaltyTransactionWithApplicationIdsAndCardSelectionSampleLoyaltyPayment(
        override val amount: Amount,
        override val scheme: Scheme?,
        private val logger: Logger) : LoyaltyTransaction {

    override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
        // The cast assumes the request was started with a TransactionRequestOptions; any other
        // options type throws ClassCastException here.
        val options = request.options() as TransactionRequestOptions // Re-using options object passed with request
        val acquirerAid = token.acquirerAid
        logger("Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s) -> %s",
                if (acquirerAid == null) null else getProcessor(acquirerAid),
                request, token.token, token.scheme, token.partialPan, token.aid, acquirerAid, options.applicationIds)
        // Replies for the same request with the configured amount divided by two.
        callback(request, amount / 2)
    }

    override fun onCardData(request: Request, type: TransactionType, data: CardData) {
        val options = request.options() as TransactionRequestOptions // Re-using options object passed with request
        logger("Card data read in Renbeza app: %s -> %s: %s", data.aid, data.acquirerAid, options.applicationIds)
        val acquirerTerminal = data.acquirerAid.acquirerTerminal
        val supported = acquirerTerminal.loyaltyPolicy.supported
        // Compatibility is taken from the cast options object, not from request.options as in the
        // plain loyalty handler.
        val compatibility = options.compatibility
        // FULL support logs that the transaction continues. Otherwise a null supported value reads
        // may, a non-null one reads does, and FULL compatibility turns the outcome into may fail
        // or will fail. For example, a non-null unsupported policy with FULL compatibility logs
        // does not support and will fail.
        if (supported == FULL) logger("Payment processor *does* support loyalty, transaction will continue with %s compatibility: %s", compatibility, acquirerTerminal)
        else logger("Payment processor %s *not* support loyalty, transaction %s because %s compatibility is specified: %s", if (supported == null) "may" else "does", if (compatibility == FULL) if (supported == null) "may fail" else "will fail" else "will continue", compatibility, acquirerTerminal)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        logger("Processed loyalty payment with aid: %s -> %s: %s -> %s",
                request, transaction.aid, transaction.store, transaction)
        val loyaltyToken = transaction.loyaltyToken
        // The token is logged against the transaction's aid, and a null token logs not available.
        logger("Loyalty token for %s: %s", transaction.aid, loyaltyToken ?: "not available")
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val message = if (request == null) "Could not get request id for loyalty payment: %s"
        else "Could not process loyalty payment: $request -> %s"
        logger(failure.asFailureException(request), message, failure)
    }

}
