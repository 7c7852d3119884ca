/*
 * Wraps an action delegate as a payment transaction. The update flag, amount, scheme and POS
 * reference are fixed from the delegate at construction, and failures go to ActionRequestHandler.
 */
package app.transaction

import app.dispatch.ActionRequestHandler
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Client internal payment transaction action.
 */
internal class PaymentAction(delegate: ActionDelegate) : ActionRequestHandler<Transaction>(delegate), PaymentTransaction {

    override val processingUpdates: Boolean = delegate.processingUpdates

    /**
     * May be null, because no default amount is substituted as it is in LoyaltyAction. Positions 1
     * to 3 map to amount, scheme and POS reference.
     */
    override val amount: Amount? = delegate.arg1<Amount>()

    override val scheme: Scheme? = delegate.arg2<Scheme>()

    override val posReferenceNumber: String? = delegate.arg3<String>()

    override fun onFailure(manager: Manager<*>, request: Request, error: Failure) {
        super<ActionRequestHandler>.onFailure(manager, request, error)
    }

}
