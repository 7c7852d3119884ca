package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.Tier
import io.renbeza.client.meta.support.process

/**
 * Processes a pending transaction: the one made in the request with [requestId], or the first
 * pending one when null.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
interface ProcessPendingTransaction : TransactionAction<Transaction> {

    /**
     * Null selects the first pending transaction rather than a specific one.
     */
    val requestId: String? get() = null

    companion object Caller : Action.Caller {

        /**
         * Processes the pending transaction of [requestId], or the first one when null, through
         * [manager], with a receipt of [tier] if given; [callback] gets the transaction or the
         * failure. False if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
        fun call(
            manager: TransactionManager,
            requestId: String? = null,
            tier: Tier? = null,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Boolean {
            val action = object : ProcessPendingTransaction {
                override val requestId: String? = requestId

                override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // The description shows "first" for a null request id and "no" for a null tier.
                override fun toString() = ManagerAdapter.describe(this, "ProcessPendingTransaction.call", null, "request-id: ${requestId ?: "first"}; receipt: ${tier ?: "no"}")
            }
            // The receipt is assigned only for a non-null tier, so a null tier keeps the tier the
            // options already hold. Non-transaction options are left alone.
            return manager.process(action, requestCode) { request ->
                if (tier != null) (request.options as? TransactionRequestOptions)?.receipt = tier
            }
        }
    }
}
