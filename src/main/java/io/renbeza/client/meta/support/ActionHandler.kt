package io.renbeza.client.meta.support

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request

/**
 * Base of the actions of result type [T] that the callers build and send.
 */
abstract class ActionHandler<T> : Action<T> {

    /**
     * Takes the failure as handled, logged to the client's log, instead of rethrowing it; the
     * caller's callback hears of it next.
     */
    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        // The failure is logged as an exception bound to the request, never thrown. The format
        // fills in this action's toString and the failure.
        manager.client.log.err(failure.asFailureException(request), "%s failed: %s", this, failure)
    }
}

/**
 * This is only an alias, so subclasses written against either name share the one base class.
 */
typealias RequestAdapter<T> = ActionHandler<T>

/**
 * Describes this action as made by the caller [name] with the [wait] time and [details].
 */
fun Any.toString(name: String, wait: Long?, details: String? = null): String =
    ManagerAdapter.describe(this, name, wait, details)

/**
 * Support for the callers that send actions to a manager.
 */
object ManagerAdapter {

    /**
     * For example "PaymentTransaction.call(wait: 500; amount: 100 NOK)".
     */
    fun describe(action: Any, name: String, wait: Long?, details: String?): String =
        listOfNotNull(wait?.let { "wait: $it" }, details).joinToString("; ", "$name(", ")")
}
