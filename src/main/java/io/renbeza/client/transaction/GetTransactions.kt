package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Entity
import io.renbeza.client.Privileges
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

/**
 * A get transactions action retrieves transactions.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
interface GetTransactions : TransactionAction<List<Transaction>> {

    /**
     * The batch number on which to operate.
     */
    val batchNumber: String?

    // The Tier this action uses as its origin. It sits alongside the batch number.
    val origin: Tier?

    val entity: Entity? get() = null

    companion object Caller : Action.Caller
}
