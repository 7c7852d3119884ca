/*
 * Adapts an ActionDelegate to the Action, RequestHandler and Handled interfaces by forwarding each
 * lifecycle callback, with its arguments unchanged, to the matching callOn method of the delegate.
 * Only onSuccess and onFailure stay open, so subclasses can intercept those two while the other
 * callbacks always reach the delegate.
 */
package app.dispatch

import io.renbeza.client.chunk
import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions

@Suppress("UNCHECKED_CAST")
open class ActionRequestHandler<R>(
    private val delegate: ActionDelegate
) : Action<R>, RequestHandler, Handled {

    override fun onSuccess(request: Request, result: R) {
        delegate.callOnSuccess(request, result)
    }

    final override fun onComplete(
        operation: Manager<*>,
        carbonFeet: Long?,
        request: Request,
        result: Any?
    ) {
        delegate.callOnComplete(operation, carbonFeet, request, result)
    }

    final override fun onAbort(request: Request, userInitiated: Boolean, cause: Failure) {
        delegate.callOnAbort(request, userInitiated, cause)
    }

    final override fun onRequestOptions(request: Request, options: RequestOptions) {
        delegate.callOnRequestOptions(request, options)
    }

    override fun onFailure(
        operation: Manager<*>,
        request: Request,
        cause: Failure
    ) {
        delegate.callOnFailure(operation, request, cause)
    }

    final override fun onFinal(
        operation: Manager<*>,
        carbonFeet: Long?,
        request: Request,
        result: Any?
    ) {
        delegate.callOnFinal(operation, carbonFeet, request, result)
    }

    final override fun onProcessing(request: Request, message: String) {
        delegate.callOnProcessing(request, message)
    }


    final override fun onRequest(request: Request) {
        delegate.callOnRequest(request)
    }

    /**
     * Requires a ChunkCallback, or the cast throws ClassCastException; a ReadOnlyChunkedList
     * result is unwrapped to its items for the content, while chunk() is still taken from the
     * original result.
     */
    fun notifyCallback(request: Request, result: Any, callback: Action.Callback<*>) {
        val adaptation = callback as ChunkCallback
        val content = if (result is ReadOnlyChunkedList<*>) result.items else result
        delegate.callOnCallback(request, content, result.chunk(), adaptation.responseTo(), adaptation)
    }

    /**
     * Reports the delegate's Action class, not the class of this handler.
     */
    fun getType2(): Class<out Action<*>> {
        return delegate.type
    }

    fun getDelegateValue(): ActionDelegate {
        return delegate
    }

    val invalidFlag: Int
        get() = delegate.invalid
    /**
     * Null when the delegate does not implement Handled.
     */
    override val handler: Handler?
        get() = (delegate as? Handled)?.handler

    /**
     * Uses the delegate's text, so logs show the delegate rather than this wrapper.
     */
    override fun toString(): String {
        return delegate.toString()
    }
}
