/*
 * Builds the transaction manager over a request table filtered to transaction actions, and
 * supplies the filter that admits only requests for the most recent transaction.
 */
package app.transaction

import io.renbeza.client.contains
import app.dispatch.ClientImpl
import app.dispatch.RequestTable
import app.dispatch.RequestInfo
import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

/**
 * Client private transaction manager factory.
 */
fun newTransactionManager(queue: RequestTable<Action<*>>): TransactionManager {
    // The table is filtered by the TransactionAction class, the tag "txn" and a CancellationFilter
    // bound to the table's client.
    return LoyaltyTransactionManager(queue.filtered(TransactionAction::class.java, "txn", CancellationFilter(queue.client)))
}

object TransactionManagerFactory {
    fun create(queue: RequestTable<Action<*>>): TransactionManager = newTransactionManager(queue)
}

/**
 * This is an unchecked cast: any manager other than a LoyaltyTransactionManager throws
 * ClassCastException.
 */
private fun TransactionManager.asImpl() = this as LoyaltyTransactionManager

/**
 * Accepts requests for the most recent transaction when the client holds the cancellation privilege.
 */
private class CancellationFilter(private val client: ClientImpl) : (RequestInfo<*>) -> Boolean {
    override fun invoke(request: RequestInfo<*>): Boolean {
        // The client's transactionManager is read on each call, not captured when the filter is
        // built. The && skips findRecentTransaction when the privilege is missing.
        return (client.contains(Privileges.CANCELLATION) && request.source == client.transactionManager.asImpl().findRecentTransaction())
    }
}
