package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Receipt
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.process
import java.util.Locale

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

    companion object Caller : Action.Caller {

        /**
         * Requests the GetReceipt action through [manager] with the optional [requestCode]; [callback]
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
            @HandledThread callback: CallerCallback<Receipt>
        ): Boolean {
            val action = object : GetReceipt {
                // The parameter is copied into the property, so the action always asks for the
                // receipt of this one requestId.
                override val requestId: String = requestId

                override fun onSuccess(request: Request, result: Receipt) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // For example "GetReceipt.call(request-id: R1; locale: default)" when no locale is
                // given.
                override fun toString() = ManagerAdapter.describe(this, "GetReceipt.call", null, "request-id: $requestId; locale: ${locale ?: "default"}")
            }
            // The locale is set only when one is given, and only on transaction request options.
            // Otherwise the request keeps its own card holder locale.
            return manager.process(action, requestCode) { request ->
                if (locale != null) (request.options as? TransactionRequestOptions)?.cardHolderLocale = locale
            }
        }
    }
}
