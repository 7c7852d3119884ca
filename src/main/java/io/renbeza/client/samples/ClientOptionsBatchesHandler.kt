/*
 * Receives the result of a GetBatches request, reports each result callback through the injected
 * logCall function, and disposes the client's manager when the request finishes. Both result
 * callbacks pass 4, the label "requestFor", the current contents of the shared thread reference
 * and the callback name, while onFinal does the teardown.
 */
package io.renbeza.client.samples

import android.os.Handler
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.domain.Batch
import io.renbeza.client.transaction.GetBatches
import kotlin.jvm.functions.Function5
import kotlin.jvm.internal.Ref

internal class ClientOptionsBatchesHandler(
    private val logCall: Function5<Int, String, Any?, String, Handler, Logger>,
    private val thread: Ref.ObjectRef<Thread>,
    private val handler: Handler,
    private val client: Client
) :
    GetBatches,
    RequestHandler {

    override fun onSuccess(request: Request, batches: List<Batch>) {
        // thread.element is read when this callback runs, so the log gets whichever Thread the
        // shared reference holds at that moment.
        logCall.invoke(4, "requestFor", thread.element, "onSuccess", handler)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        logCall.invoke(4, "requestFor", thread.element, "onFailure", handler)
    }

    override fun onFinal(
        manager: Manager<*>,
        duration: Long?,
        request: Request,
        result: Any?
    ) {
        // Teardown sits here rather than in both result callbacks, so the client manager is
        // disposed from a single place whatever the outcome.
        this.client.clientManager.dispose()
    }

}
