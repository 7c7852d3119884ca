package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Batch
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process

/**
 * A get batches action retrieves batches.
 *
 * @see Batch
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
interface GetBatches : TransactionAction<List<Batch>> {

    companion object Caller : Action.Caller {

        /**
         * Requests the GetBatches action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
        fun call(
            manager: TransactionManager,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<List<Batch>>
        ): Boolean {
            // This anonymous action forwards to callback. On success the failure is null, and on
            // failure the result is null.
            val action = object : GetBatches {

                override fun onSuccess(request: Request, result: List<Batch>) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // With no wait or details, this reads "GetBatches.call()".
                override fun toString() = ManagerAdapter.describe(this, "GetBatches.call", null, null)
            }
            // requestCode goes with the request. The result is false if the manager does not
            // accept the action.
            return manager.process(action, requestCode)
        }
    }
}
