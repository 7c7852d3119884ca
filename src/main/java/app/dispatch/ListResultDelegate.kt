/*
 * Adapts list results for a list action delegate. On success, a chunked result is split into its
 * items and chunk and passed on as a pair, with a null chunk for a plain list. Failures go to the
 * base handler unchanged.
 */
package app.dispatch

import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.ListActionDelegate
import io.renbeza.client.Manager
import io.renbeza.client.Request

internal open class ListResultDelegate<R>(
   delegate: ActionDelegate?,
) : ActionRequestHandler<List<R>>(delegate as ListActionDelegate) {

   final override fun onSuccess(action: Request, result: List<R>) {
      val chunked = result as? ReadOnlyChunkedList<R>
      val items = chunked?.items ?: result
      val chunk = chunked?.chunk
      getDelegateValue().callOnSuccess(action, items to chunk)
   }

   override fun onFailure(agent: Manager<*>, action: Request, failure: Failure) {
      super.onFailure(agent, action, failure)
   }
}
