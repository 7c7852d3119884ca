package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Receipt
import io.renbeza.client.meta.Require

/**
 * A get receipt action retrieves the receipt associated with a transaction.
 *
 * @see GetTransactions
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
interface GetReceipt : TransactionAction<Receipt> {

    /**
     * The request identifier of the transaction whose receipt to get.
     */
    val requestId: String

    companion object Caller : Action.Caller
}
