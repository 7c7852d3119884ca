/*
 * Defines a loyalty transaction that logs each stage through logCall and starts the thread held in
 * the shared reference once the request succeeds or fails. It opts in to processing updates,
 * answers the loyalty-token prompt with its fixed amount, and takes that amount's currency from
 * the client manager's capabilities via defaultCurrency. Every call passes 3 and the handler to
 * logCall.
 */
package io.renbeza.client.samples

import io.renbeza.client.domain.amountOf
import io.renbeza.client.defaultCurrency
import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction
import kotlin.jvm.functions.Function5
import kotlin.jvm.internal.Ref

internal class ClientOptionsLoyaltyTransaction(
    client: Client,
    private val logCall: Function5<Int, String, Any?, String, Handler, Logger>,
    private val handler: Handler,
    private val thread: Ref.ObjectRef<Thread>
) :
    LoyaltyTransaction,
    RequestHandler {

    /**
     * The amount is 256 in whatever currency defaultCurrency returns for the capabilities, with
     * "DKK" passed as its argument; it is computed once, at construction.
     */
    override val amount: Amount = amountOf(256, client.clientManager.capabilities.defaultCurrency("DKK"))

    override fun onSuccess(request: Request, transaction: Transaction) {
        logCall.invoke(3, "requestFor", handler, "onSuccess", handler)
        // Starting the thread both here and in onFailure moves on to the next step whichever way
        // the request ends; Thread.start throws IllegalThreadStateException if the same thread is
        // started twice.
        thread.element.start()
    }

    /**
     * This opts in to processing updates, which are delivered to onProcessing below.
     */
    override val processingUpdates: Boolean = true

    override fun onProcessing(request: Request, message: String) {
        logCall.invoke(3, "requestFor", handler, "onProcessing", handler)
    }

    override fun onAmount(
        request: Request,
        @ShortLived token: LoyaltyToken,
        callback: Action.Callback<Amount>
    ) {
        logCall.invoke(3, "requestFor", handler, "onAmount", handler)
        // The @ShortLived token is only logged and not kept; the same fixed amount is returned
        // whatever token arrives.
        callback.invoke(request, amount)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        logCall.invoke(3, "requestFor", handler, "onFailure", handler)
        thread.element.start()
    }

}
