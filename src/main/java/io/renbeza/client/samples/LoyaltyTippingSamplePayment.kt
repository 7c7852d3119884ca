/*
 * Implements a loyalty transaction that answers an incoming loyalty token with a reduced amount,
 * then logs the result with its tip breakdown. Control passes through three callbacks: onAmount
 * receives the token and answers through the callback it is given, then onSuccess or onFailure
 * reports the outcome. The label is held for the object's lifetime and only tags the log lines.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.getAmountAdded
import io.renbeza.client.domain.getAmountSubtotal
import io.renbeza.client.domain.getAmountTip
import io.renbeza.client.domain.getAmountWithoutTip
import io.renbeza.client.transaction.LoyaltyTransaction

class LoyaltyTransactionWithTippingSampleLoyaltyPayment(override val amount: Amount,
                                  override val tipping: Tipping?,
                                  val logger: Logger,
                                  val label: String) : LoyaltyTransaction
{
    override fun onAmount(request: Request, token: LoyaltyToken, callback: Action.Callback<Amount>) {
        logger("Incoming loyalty token for loyalty payment %s tipping: %s -> (%s, %s, %s, %s, %s)", label, request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
        // Answers with half of the configured amount, computed by Amount's division operator,
        // which is why amount is non-null here.
        callback.invoke(request, amount / 2)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Falls back to "default" when the request, its options or its compatibility is null. Only
        // the request-bound template uses this value.
        val compatibility = request?.options?.compatibility ?: "default"
        // The request-bound template already carries label and failure text, so only one %s is
        // left for the failure. The null-request template also carries the label, leaving one %s.
        val template = if (request != null) "Could not process loyalty payment ${label} tipping and $compatibility compatibility, failure: ${failure.code} -> ${failure.message}; $request -> %s" else "Could not get request id for loyalty payment ${label} tipping: %s"
        logger(failure.asFailureException(request), template, failure)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        logger("Processed loyalty payment %s tipping and %s compatibility: %s -> (%s, %s) = %s", label, compatibility, request, transaction.getAmountTip(), transaction.getAmountWithoutTip(), transaction)
        // Tip lines are logged only when the transaction has a tip. The pair is split into amount
        // and employee by the imported component1 and component2 extensions.
        transaction.tip?.let { (tipAmount, employee) -> logger("- Tip:                %s", tipAmount)
                                                      logger("- Employee:           %s", employee) }
        // These lines print values derived by Transaction extension functions, while the last
        // amount line prints the stored transaction amount.
        logger("- Amount tip:         %s", transaction.getAmountTip())
        logger("- Amount without tip: %s", transaction.getAmountWithoutTip())
        logger("- Amount added:       %s", transaction.getAmountAdded())
        logger("- Amount subtotal:    %s", transaction.getAmountSubtotal())
        logger("- Amount final:       %s", transaction.amount)
        // A missing loyalty token is logged as the text "not available".
        logger("Loyalty token with %s compatibility: %s -> %s", compatibility, request, transaction.loyaltyToken ?: "not available")
    }

}
