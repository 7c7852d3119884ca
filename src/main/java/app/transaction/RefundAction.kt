/*
 * Wraps an action delegate as a refund transaction. Its fields mirror PaymentAction and are read
 * once from the delegate's update flag and its first three positional arguments.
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
import io.renbeza.client.transaction.RefundTransaction

/**
 * Client internal refund transaction action.
 */
internal class RefundAction(delegate: ActionDelegate) : ActionRequestHandler<Transaction>(delegate), RefundTransaction {

    override val processingUpdates: Boolean = delegate.processingUpdates

    /**
     * Stays null when the delegate yields no first argument, because no default amount is
     * substituted.
     */
    override val amount: Amount? = delegate.arg1<Amount>()

    override val scheme: Scheme? = delegate.arg2<Scheme>()

    override val posReferenceNumber: String? = delegate.arg3<String>()

    override fun onFailure(manager: Manager<*>, request: Request, error: Failure) {
        // Delegates explicitly to ActionRequestHandler's failure handling.
        super<ActionRequestHandler>.onFailure(manager, request, error)
    }

}
