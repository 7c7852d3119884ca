package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.meta.support.process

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

    companion object Caller : Action.Caller {

        /**
         * Requests [action] through [manager] with the optional [requestCode] and processes it; the
         * action gets its own result. False if the manager does not accept the action.
         */
        @JvmStatic
        @JvmOverloads
        fun call(manager: TransactionManager, action: TransactionAction<*>, requestCode: Long? = null): Boolean =
            manager.process(action, requestCode)
    }
}
