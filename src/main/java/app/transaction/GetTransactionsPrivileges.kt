/*
 * Chooses the privilege GetTransactions requires: GET_TRANSACTIONS_REMOTE when the validator's
 * dataValue is Tier.REMOTE, else GET_TRANSACTIONS.
 */
package app.transaction

import app.dispatch.RequestValidator
import io.renbeza.client.Privileges
import io.renbeza.client.Tier
import io.renbeza.client.transaction.TransactionAction

internal object GetTransactionsPrivileges : (RequestValidator<TransactionAction<*>>) -> Privileges? {
    override fun invoke(d: RequestValidator<TransactionAction<*>>) =
        if(d.dataValue == Tier.REMOTE) Privileges.GET_TRANSACTIONS_REMOTE else
            Privileges.GET_TRANSACTIONS
}
