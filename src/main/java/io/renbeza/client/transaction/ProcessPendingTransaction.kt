package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

/**
 * Processes a pending transaction: the one made in the request with [requestId], or the first
 * pending one when null.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
interface ProcessPendingTransaction : TransactionAction<Transaction> {

    val requestId: String? get() = null

    companion object Caller : Action.Caller
}
