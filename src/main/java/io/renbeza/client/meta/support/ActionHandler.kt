package io.renbeza.client.meta.support

/**
 * Base of the actions of result type [T] that the callers build and send.
 */
abstract class ActionHandler<T>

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
