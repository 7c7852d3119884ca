/*
 * Runs one payment step for a client request: it validates the request, then either schedules
 * completion with the validation failure or hands its state and value to the manager's dispatch.
 * Dispatch runs a ResultProcessor, which works out a failure, asks the step's callback whether the
 * result was retrieved, and maps both to an outcome code. RetryAttempt only carries the step into
 * the processor, which reads the step's request and manager through it.
 */
package app.dispatch

import a.a.a.a.connection.ClientConnector
import app.ipc.dispatch.IpcMessage
import app.util.Named
import android.os.PersistableBundle
import io.renbeza.client.Request
import io.renbeza.client.Tier
import kotlin.jvm.internal.Lambda

/** Gives the failure source, if any, that a returned result stands for. */
internal typealias ResultCallback = (info: Any?) -> Any?

/** Tells whether the result of a retried state was retrieved. */
internal typealias Step13 = (state: IpcMessage, info: Any?, extras: PersistableBundle?, failure: DetailedFailure?) -> Boolean

private class RetryAttempt(val paymentStep: PaymentStep) {

    /**
     * All inputs are fixed at construction, so each invocation recomputes the outcome from the
     * same values.
     */
    class ResultProcessor(private val named: Named, private val label: String, private val retryAttempt: RetryAttempt, private val failureSource: Any?, private val request: Request, private val info: Any?, private val resultCallback: ResultCallback, private val retryState: IpcMessage?, private val externalState: PersistableBundle?, private val isProcessState: Boolean)
        : () -> Int {
        override fun invoke(): Int {
            return execute()
        }

        private fun execute(): Int {
            val paymentStep = retryAttempt.paymentStep

            // The first matching case wins: an explicit failure source, then a request that is not
            // the same instance as the step's request, then whatever the result callback yields
            // for info. The last case is null when the callback returns null.
            val failure = when {
                failureSource != null -> DetailedFailure.create(failureSource, paymentStep.request.chunkData, paymentStep.request.requestCode)
                request !== paymentStep.request -> {
                    DetailedFailure(paymentStep.request.id, paymentStep.request.chunkData, paymentStep.request.requestCode, null, 310, 125, 75, Tier.LOCAL, null, "POS provided invalid request: ${request}")
                }
                else -> paymentStep.manager.createFailure(paymentStep.request, 5, info, resultCallback)
            }

            // Without a retry state the step's callback is never consulted and the result counts
            // as not retrieved.
            val retrieved = retryState?.let { paymentStep.resultCheck(it, info, externalState, failure) } ?: false

            // Once retries reach 70 the request is completed with the failure; in a process state
            // it is completed even if already completed.
            if (failure != null && failure.retries >= 70) {
                paymentStep.manager.schedule(paymentStep.request, 110) {
                    paymentStep.manager.complete(paymentStep.request, transitionFailure = failure, skipIfCompleted = !isProcessState)
                }
            }

            // Outcome codes: retrieved with no failure gives 1, retrieved with a failure gives 3,
            // a failure alone gives 2, and neither gives 0. For example, a null retry state with a
            // non-null failure source gives 2.
            return when {
                retrieved -> if (failure == null) 1 else 3
                failure != null -> 2
                else -> 0
            }
        }
    }
}

/**
 * Completes the step's request with the captured failure, which may be null; it does nothing if
 * the request is already completed.
 */
private class RetryRequest(val failure : DetailedFailure?, private val paymentStep : PaymentStep) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        paymentStep.manager.complete(paymentStep.request, transitionFailure = failure, skipIfCompleted = true)
    }
}

/**
 * Runs once when invoked as a no-argument function; the callback decides whether a dispatched
 * result was retrieved.
 */
internal class PaymentStep(val named: Named,
                           val key: String,
                           val manager: BaseManager<*>,
                           val request: ClientRequest,
                           val state: IpcMessage,
                           val value: Any?,
                           val callback: Step13) : Lambda<Unit>(0), () -> Unit {

    fun resultCheck(state: IpcMessage, info: Any?, extras: PersistableBundle?, failure: DetailedFailure?) =
        callback(state, info, extras, failure)

    override fun invoke() {
        // A non-null result means the request may not go on, so completion with that failure is
        // scheduled instead of dispatching.
        val activity = manager.validate(request, 4)
        if (activity != null) {
            val retry = RetryRequest(activity, this)
            manager.schedule(request, 110, retry)
        } else {
            val time = request.synchronizedTime
            // The session handler is replaced only when the request carries a synchronized time;
            // otherwise the existing handler is kept.
            if (time != null) {
                manager.client.sessionHandler = time
            }
            manager.dispatch(request, state, value, RetryAttempt(this))
        }
    }

}

/** Validates [request] for [kind]; a failure when the request may not go on. */
private fun BaseManager<*>.validate(request: ClientRequest, kind: Int): DetailedFailure? {
    // A null validation code means the request passed. Any other code becomes the detailed code
    // under code 200.
    val (code, detail) = request.getActionHolder().validate(kind, null, null, ClientConnector.capabilities, request.options.compatibility)
    return if (code == null) null else DetailedFailure(request = request.chunkData, requestCode = request.requestCode, code = 200, detailedCode = code, message = detail?.toString())
}

/** The failure [callback] finds in [info], under [callbackId]. */
private fun BaseManager<*>.createFailure(request: ClientRequest, callbackId: Int, info: Any?, callback: ResultCallback): DetailedFailure? =
    callback(info)?.let { source -> DetailedFailure.create(source, request.chunkData, request.requestCode).also { it.callbackId = callbackId } }

/** Runs the step's result processing for [value] on the request's handler, unless [state] is disposed. */
private fun BaseManager<*>.dispatch(request: ClientRequest, state: IpcMessage, value: Any?, attempt: RetryAttempt) =
    dispatch(request, state) {
        // Passes the step's own request, so the identity check never fails here. Process state is
        // false, so completion at the retry limit is skipped if the request is already completed.
        RetryAttempt.ResultProcessor(attempt.paymentStep.named, attempt.paymentStep.key, attempt, null, request, value, { it.asFailure() }, state, null, false).invoke()
    }
