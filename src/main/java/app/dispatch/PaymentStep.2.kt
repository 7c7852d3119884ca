package app.dispatch

import app.ipc.dispatch.RequestState2
import app.util.Named
import kotlin.jvm.internal.Lambda

internal class PaymentStep(val named: Named,
                           val key: String,
                           val manager: BaseManager,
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
