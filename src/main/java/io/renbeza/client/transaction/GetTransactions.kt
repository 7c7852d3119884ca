package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Entity
import io.renbeza.client.Privileges
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process

/**
 * A get transactions action retrieves transactions.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
interface GetTransactions : TransactionAction<List<Transaction>> {

    /**
     * The batch number on which to operate.
     */
    val batchNumber: String? get() = null

    // The Tier this action uses as its origin. It sits alongside the batch number.
    val origin: Tier? get() = null

    /**
     * Null by default, like batchNumber and origin. When set, the description shows it in place of
     * the origin.
     */
    val entity: Entity? get() = null

    companion object Caller : Action.Caller {

        /**
         * Requests the GetTransactions action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS])
        fun call(
            manager: TransactionManager,
            batchNumber: String? = null,
            origin: Tier? = null,
            entity: Entity? = null,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<List<Transaction>>
        ): Boolean {
            // All three filters are copied as given. A null keeps the interface default of null.
            val action = object : GetTransactions {
                override val batchNumber: String? = batchNumber
                override val origin: Tier? = origin
                override val entity: Entity? = entity

                override fun onSuccess(request: Request, result: List<Transaction>) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // Origin appears only when no entity is given, though the action still carries
                // both values.
                override fun toString() = ManagerAdapter.describe(this, "GetTransactions.call", null, "batch-number: ${batchNumber ?: "none"}; " + if (entity != null) "entity: $entity" else "origin: ${origin ?: "any"}")
            }
            // No options hook is passed, so no receipt tier or locale is set here, unlike
            // GetTransaction.
            return manager.process(action, requestCode)
        }
    }
}
