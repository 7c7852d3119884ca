/*
 * Wraps an action delegate as the list-returning get-transactions action, reading its query inputs
 * once, at construction, from the delegate's positional arguments.
 */
package app.transaction

import app.dispatch.ListResultDelegate
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetTransactions

/**
 * Client internal transaction get transactions action.
 */
internal class GetTransactionsAction(delegate: ActionDelegate) : ListResultDelegate<Transaction>(delegate), GetTransactions {

    /**
     * Read from the first positional argument. The second argument gives origin, and neither value
     * changes after construction.
     */
    override val batchNumber: String? = delegate.arg1<String>()

    override val origin: Tier? = delegate.arg2<Tier>()

    override fun onFailure(manager: Manager<*>, request: Request, error: Failure) {
        // The qualified super call selects ListResultDelegate's failure handling.
        super<ListResultDelegate>.onFailure(manager, request, error)
    }

}
