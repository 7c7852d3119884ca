package io.renbeza.client.meta.support

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Request
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * An action awaited by a coroutine: its result, or its failure as a
 * [io.renbeza.client.FailureException], resumes the awaiting [continuation].
 */
abstract class CallAction<R> : Action<R> {

    /**
     * This is volatile so that a callback on another thread sees the continuation once
     * awaitRequest sets it.
     */
    @Volatile
    var continuation: CancellableContinuation<R>? = null
        /**
         * Only this module sets it; awaitRequest sets it before requesting the action.
         */
        internal set

    /** Whether the awaiting coroutine still waits for this action. */
    val alive: Boolean get() = continuation?.isActive == true

    /**
     * The isActive check drops a result that arrives after cancellation, timeout or an earlier
     * resume.
     */
    override fun onSuccess(request: Request, result: R) {
        continuation?.takeIf { it.isActive }?.resume(result)
    }

    /**
     * The same guard as onSuccess applies: a failure after the coroutine has finished is dropped.
     */
    fun onFailure(request: Request, failure: Failure) {
        continuation?.takeIf { it.isActive }?.resumeWithException(failure.asFailureException(request))
    }

    fun stringify(name: String, details: String? = null): String = describe(name, details)

    fun describe(name: String, details: String?): String = if (details == null) name else "$name($details)"
}
