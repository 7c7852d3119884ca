package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Request

/**
 * Manager of [TransactionAction] instances.
 */
interface TransactionManager : Manager<TransactionAction<*>> {

    /**
     * Requests the given transaction action.
     *
     * @param action The action to request.
     * @param worldId The optional id.
     * @param callback The code to invoke with the [Request].
     */
    fun requestFor(action: TransactionAction<*>, worldId: Long? = null, callback: (Request) -> Unit): Boolean

    companion object Caller : Action.Caller
}
