/*
 * Scores a pending transaction request by state and configType for findRecentTransaction's select;
 * the second argument is unused. Created or unprocessed requests score 0 whatever their key, so a
 * delivered-key request, for example, scores 3 only while processing and otherwise 2.
 */
package app.transaction

import app.crypto.constants.NotifyCodes
import app.dispatch.PendingRequest
import io.renbeza.client.RequestState
import io.renbeza.client.transaction.TransactionAction

internal object TransactionPriority: (PendingRequest<out TransactionAction<*>>, Int) -> Int {
    override fun invoke(request: PendingRequest<out TransactionAction<*>>, i1: Int): Int {
        if(request.state == RequestState.CREATED
            || request.state == RequestState.NOT_PROCESSED)
            return 0

        return when(request.configType) {
            NotifyCodes.DEFAULT.broadcast,
            NotifyCodes.DEFAULT.presence -> 3
            NotifyCodes.DEFAULT.delivered -> if(request.state == RequestState.PROCESSING)
                3 else 2
            NotifyCodes.DEFAULT.read -> if(request.state == RequestState.PROCESSING ||
                request.state == RequestState.SUCCEEDED) 2 else 0
            else -> 0
        }
    }
}
