package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.domain.Transaction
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

    /**
     * All processed transaction requests, in the order they are held.
     */
    fun processed(): List<Processed> = filterIsInstance<Processed>()

    /**
     * The transaction options of [request].
     */
    fun options(request: Request): TransactionRequestOptions = request.options()

    /**
     * The request id under which [transaction] can be cancelled, or null if it has none or its
     * cancellation time is over. The time is that of the cancellation policy of the acquirer
     * terminal that processed it if [checkTerminal], else the cancellation interval of the Renbeza
     * app; with [ignoreLimit] the time is not checked.
     */
    fun cancellable(transaction: Transaction, ignoreLimit: Boolean = false, checkTerminal: Boolean = true): String? {
        // Without a request id nothing can be cancelled, even with ignoreLimit.
        val requestId = transaction.requestId ?: return null
        // Skips only the time check, not the request id check above.
        if (ignoreLimit) return requestId
        val capabilities = client.clientManager.capabilities
        val policy = if (checkTerminal) transaction.processor?.let { capabilities.terminal?.acquirerTerminal(it) }?.cancellationPolicy else null
        // With no policy, or a null remainingTime, this falls back to date plus
        // cancellationInterval minus now. For example, date 1,000,000 ms, interval 60,000 and now
        // 1,050,000 give 10,000 remaining.
        val remaining = policy?.remainingTime(transaction.date)
            ?: (transaction.date + capabilities.cancellationInterval - System.currentTimeMillis())
        // Exactly zero remaining counts as expired.
        return if (remaining > 0) requestId else null
    }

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
