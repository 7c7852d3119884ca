/*
 * Logs a loyalty payment run with an optional surcharge flag, labelled by a caller-chosen name.
 * onAmount logs the token and replies with a changed amount. onSuccess uses the domain helpers to
 * split the completed transaction into the amount without surcharge and the surcharge, then logs
 * each next to the raw fields. onFailure describes code 1600 explicitly, and all output goes
 * through the injected logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.getAmountSurcharge
import io.renbeza.client.domain.getAmountWithoutSurcharge
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.LoyaltyTransaction

class LoyaltyTransactionWithSurchargeSampleLoyaltyPayment(
        override val amount: Amount,
        override val surcharge: Boolean?,
        private val logger: Logger,
        private val name: String): LoyaltyTransaction {

    override fun onAmount(request: Request, token: LoyaltyToken, callback: Action.Callback<Amount>) {
        logger("Incoming loyalty token for loyalty payment %s surcharge: %s -> (%s, %s, %s, %s, %s)",
                name, request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
        // Replies for the same request with amount / 2.
        callback(request, amount / 2)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        // Both helpers read the completed transaction, so the breakdown reflects what was
        // processed rather than the constructor amount.
        val amountWithoutSurcharge = getAmountWithoutSurcharge(transaction)
        val amountSurcharge = getAmountSurcharge(transaction)
        logger("Processed loyalty payment %s surcharge and %s compatibility: %s -> (%s, %s) = %s",
                name, compatibility, request, amountSurcharge, amountWithoutSurcharge, transaction)
        logger("- Amount without surcharge:    %s", amountWithoutSurcharge)
        logger("- Surcharge amount:            %s", amountSurcharge)
        // The raw surcharge field is logged unchanged, labelled as minor unit, next to the
        // helper-derived surcharge amount.
        logger("- Surcharge in the minor unit: %s", transaction.surcharge)
        logger("- Final amount:                %s", transaction.amount)
        val loyaltyToken = transaction.loyaltyToken
        logger("Loyalty token with %s compatibility: %s -> %s", compatibility, request, loyaltyToken ?: "not available")
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val compatibility = request?.options?.compatibility ?: "default"
        // Code 1600 is described as surcharge not confirmed, and other codes use failure.message.
        // The name is interpolated, so each template keeps a single %s for the failure.
        val message = if (request == null)
            "Could not get request id for loyalty payment $name surcharge: %s" else "Could not process loyalty payment $name surcharge and $compatibility compatibility, failure: ${failure.code} -> ${if (failure.code == 1600) "surcharge not confirmed" else failure.message}; $request -> %s"
        logger(failure.asFailureException(request), message, failure)
    }

}
