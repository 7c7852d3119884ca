package app.dispatch

import app.ipc.dispatch.RequestState2
import app.util.Named
import android.os.PersistableBundle
import io.renbeza.client.Request
import kotlin.jvm.internal.Lambda

/**
 * Wraps a PaymentStep so ResultProcessor can reach its request and manager.
 */
private class RetryAttempt(private val paymentStep: PaymentStep) {

    /**
     * Turns a returned result into a DetailedFailure, optionally checks retry state, and returns a
     * code: 0 no failure, 1 retrieved without failure, 2 failure only, 3 retrieved with failure.
     */
    class ResultProcessor(private val named: Named, private val label: String, private val retryAttempt: RetryAttempt, private val failureSource: Any?, private val request: Request, private val info: Any?, private val resultCallback: ResultCallback, private val retryState: RequestState2?, private val externalState: PersistableBundle?, private val isProcessState: Boolean)
        : () -> Int {
        override fun invoke(): Int {
            return execute()
        }

        private fun execute(): Int {
            val paymentStep = retryAttempt.paymentStep

            // An explicit failureSource wins; next, a request other than the step's own is treated
            // as invalid; otherwise the manager derives the failure from info and resultCallback.
            val failure = when {
                failureSource != null -> DetailedFailure.create(failureSource, paymentStep.request.chunkData, paymentStep.request.requestCode)
                request !== paymentStep.request -> {
                    DetailedFailure(paymentStep.request.id, paymentStep.request.chunkData, paymentStep.request.requestCode, null, 310, 125, 75, null, null, "POS provided invalid request: ${request}")
                }
                else -> paymentStep.manager.createFailure(paymentStep.request, 5, info, resultCallback)
            }

            // Skipped and taken as not retrieved when retryState is null.
            val retrieved = retryState?.let { paymentStep.resultCheck(it, info, externalState, failure) } ?: false

            // Once retries reach 70 the request is completed with the failure; in a process state
            // it is suspended rather than skipped if already completed.
            if (failure != null && failure.retries >= 70) {
                paymentStep.manager.schedule(paymentStep.request, 110) {
                    paymentStep.manager.complete(paymentStep.request, transitionFailure = failure, skipIfCompleted = !isProcessState, suspend = isProcessState)
                }
            }

            // retrieved is checked first, so a retrieved result with a failure gives 3, not 2.
            return when {
                retrieved -> if (failure == null) 1 else 3
                failure != null -> 2
                else -> 0
            }
        }
    }
}

/**
 * Completes the step's request with an optional failure, skipping if it was already completed.
 */
private class RetryRequest(val failure : DetailedFailure?, private val paymentStep : PaymentStep) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        paymentStep.manager.complete(paymentStep.request, transitionFailure = failure, skipIfCompleted = true)
    }
}

internal class PaymentStep(val named: Named,
                           val key: String,
                           val manager: BaseManager<*>,
                           val request: ClientRequest,
                           val state: RequestState2,
                           val value: Any?,
                           val callback: Step13) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        // A non-null result means the request cannot go on here; it is completed with code 110 and
        // carries a retry bound to this same step.
        val activity = manager.validate(request, 4)
        if (activity != null) {
            val retry = RetryRequest(activity, this)
            manager.complete(request, 110, retry)
        } else {
            // The session is updated before dispatch, so the dispatched request sees the
            // synchronized time.
            val time = request.synchronizedTime
            if (time != null) {
                manager.client.updateSession(time)
            }
            manager.dispatch(request, state, value, RetryAttempt(this))
        }
    }

}
