package io.renbeza.client

/**
 * The outcome of a call: the [result] of the declared [type], or the [failure], the other being
 * null.
 */
class Outcome<T>(val type: Class<*>?, val result: T?, val failure: Failure?) {

    fun getOrNull(): T? = result

    /**
     * With component2 this allows val (result, failure) = outcome.
     */
    operator fun component1(): T? = result

    operator fun component2(): Failure? = failure

    /**
     * Shows the failure when there is one, otherwise the result, even if null.
     */
    override fun toString(): String = "Outcome(${type?.simpleName}: ${failure ?: result})"
}
