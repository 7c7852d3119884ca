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
import io.renbeza.client.meta.support.process
import java.util.Locale
import io.renbeza.client.Tier

/**
 * A get transaction action retrieves the transaction made in the request with [requestId].
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
interface GetTransaction : TransactionAction<Transaction> {

    /**
     * The id of the earlier request whose transaction is returned.
     */
    val requestId: String

    companion object Caller : Action.Caller {

        /**
         * Requests the GetTransaction action through [manager] with the optional [requestCode]; [callback]
         * gets the result or the failure. Returns false if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.GET_TRANSACTIONS])
        fun call(
            manager: TransactionManager,
            requestId: String,
            locale: Locale? = null,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Boolean {
            val action = object : GetTransaction {
                override val requestId: String = requestId

                // Exactly one callback argument is non-null: the result on success, the failure
                // otherwise.
                override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                override fun toString() = ManagerAdapter.describe(this, "GetTransaction.call", null, "request-id: $requestId; receipt: ${locale ?: "no"}")
            }
            // The hook changes only TransactionRequestOptions; other option types are left as they
            // are. A locale asks for a LOCAL receipt, and no locale asks for a REMOTE one.
            return manager.process(action, requestCode) { request ->
                (request.options as? TransactionRequestOptions)?.let { options ->
                    options.receipt = if (locale != null) Tier.LOCAL else Tier.REMOTE
                    // Assigned even when null, so the options always end up with this call's
                    // locale.
                    options.cardHolderLocale = locale
                }
            }
        }
    }
}
