package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Batch
import io.renbeza.client.meta.Require

/**
 * A get batches action retrieves batches.
 *
 * @see Batch
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
interface GetBatches : TransactionAction<List<Batch>> {

    companion object Caller : Action.Caller
}
