package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

/**
 * A get transaction action retrieves the transaction made in the request with [requestId].
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
interface GetTransaction : TransactionAction<Transaction> {

    val requestId: String

    companion object Caller : Action.Caller
}
