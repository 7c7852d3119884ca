/*
 * Handles a GetTransactions result by logging the callback through logCall and then posting task
 * to postHandler, so the next step runs on that handler whether the request succeeded or failed.
 */
package io.renbeza.client.samples

import android.os.Handler
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetTransactions
import kotlin.jvm.functions.Function5

internal class ClientOptionsTransactionsHandler(
    private val logCall: Function5<Int, String, Any?, String, Handler, Logger>,
    private val handler: Handler,
    private val postHandler: Handler,
    private val task: Runnable
) :
    GetTransactions {

    override fun onSuccess(request: Request, transactions: List<Transaction>) {
        logCall.invoke(2, "requestFor", handler, "onSuccess", handler)
        // post only queues task to run later on postHandler's looper, so it does not run inside
        // this callback.
        postHandler.post(task)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        logCall.invoke(2, "requestFor", handler, "onFailure", handler)
        postHandler.post(task)
    }

}
