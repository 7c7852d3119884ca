/*
 * Defines a request that cancels a transaction, and a companion entry point that builds and sends
 * that request. call wraps its arguments in an anonymous object that is both a RequestAdapter and
 * a CancelTransaction. It passes that object to the transaction manager's sendRequest along with
 * the timeout, the card flag and a hook for per-transaction options. Outcomes come back through
 * the handler methods of that object, and each handler forwards to the single caller callback, so
 * success and failure reach the caller by the same path.
 */
package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.onRequest
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.request.sendRequest
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.RequestAdapter
import java.util.Locale

/**
 * Request to cancel a transaction.
 */
@Require(privileges = [Privileges.CANCELLATION])
@DelicateRenbezaApi
public interface CancelTransaction : io.renbeza.client.transaction.TransactionAction<Transaction> {

    /**
     * The request ID to cancel, or null to cancel the latest transaction.
     */
    public val requestId: String? get() = null


    public companion object Caller : Action.Caller {

        /**
         * Hook handed to sendRequest; it changes only the transaction options, and only when a
         * locale was supplied.
         */
        private fun applyCardHolderLocale(
            locale      : Locale?,
            request     : Request,
            requestOpts : RequestOptions,
            transOpts   : TransactionRequestOptions?
        ) {
            // If either value is null, the options keep whatever cardholder locale they already
            // had.
            if (locale != null && transOpts != null) {

                // apply locale
                transOpts.cardHolderLocale = locale
            }
        }

        /**
         * Sends a request via the `transactionManager` to cancel the transaction made in the request
         * identified by `recordId`, or the latest transaction if `recordId` is null. The `callback` is invoked
         * when the request was successful, or if any failure occurred.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.CANCELLATION])
        public fun call(
            transactionManager : TransactionManager,
            recordId   : String?  = null,
            locale     : Locale?  = null,
            enableCard : Boolean? = true,
            wait       : Long?    = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request {

            // build request
            val out: CancelTransaction = object : RequestAdapter<Transaction>(), CancelTransaction, RequestHandlerOnRequest {

                // Reads the recordId captured by call, so the sent request carries the caller's
                // choice.
                override val requestId: String? get() = recordId

                override fun onRequest(request: Request) {
                    onRequest(callback, request)
                }

                override fun onSuccess(request: Request, output: Transaction) {
                    // A null second argument tells the callback the request succeeded.
                    callback.invoke(output, null)
                }

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    // The adapter's own failure handling runs before the callback, which then
                    // receives the failure together with whatever Transaction the failure yields.
                    super<RequestAdapter>.onFailure(manager, request, failure)
                    callback.invoke(failure.get(Transaction::class.java), failure)
                }

                override fun toString(): String {
                    // Null values print as fallbacks, so call(manager, callback) describes itself
                    // with "request-id: latest; locale: default".
                    return ManagerAdapter.describe(
                        this,
                        "CancelTransaction.call",
                        wait,
                        "request-id: ${(requestId ?: "latest")}; locale: ${(locale ?: "default")}"
                    )
                }
            }

            // send request
            return transactionManager.sendRequest(
                timeout    = wait,
                enableCard = enableCard,
                output     = out,
                applyAny   = { r, ro, to -> applyCardHolderLocale(locale, r, ro, to) }
            )
        }
    }
}
