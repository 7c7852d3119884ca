/*
 * Wraps an action delegate as a loyalty transaction, taking amount, scheme and POS reference from
 * the delegate's first three positional arguments. Amount requests that arrive during processing
 * are handed back through the inherited notifyCallback.
 */
package app.transaction

import app.dispatch.ActionRequestHandler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.LoyaltyTransaction

/**
 * Client internal loyalty transaction action.
 */
internal class LoyaltyAction(delegate: ActionDelegate) : ActionRequestHandler<Transaction>(delegate), LoyaltyTransaction {

    override val processingUpdates: Boolean = delegate.processingUpdates

    /**
     * Unlike payment and refund, amount is never null here: when the first argument yields
     * nothing, the zero defaultAmount is used.
     */
    override val amount: Amount = delegate.arg1<Amount>(false) ?: defaultAmount

    override val scheme: Scheme? = delegate.arg2<Scheme>()

    override val posReferenceNumber: String? = delegate.arg3<String>()

    override fun onAmount(request: Request, loyaltyId: LoyaltyToken, callback: Action.Callback<Amount>) {
        notifyCallback(request, loyaltyId, callback)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        // The explicit super call picks ActionRequestHandler's handling.
        super<ActionRequestHandler>.onSuccess(request, result)
    }

    override fun onFailure(manager: Manager<*>, request: Request, error: Failure) {
        super<ActionRequestHandler>.onFailure(manager, request, error)
    }

}
