@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

/**
 * Folds a result and a failure into an [Outcome] of [type]. A result that is not of [type] becomes
 * a failure.
 */
fun <T> outcomeOf(type: Class<*>, result: T?, failure: Failure?): Outcome<T> {
    // A failure wins over any result; a null result without failure gives an outcome with neither,
    // not a failure.
    if (failure != null || result == null) return Outcome(type, null, failure)
    // T is erased, so the type is checked at run time, e.g. a String result with type Integer
    // becomes a ClassCastException failure.
    return if (type.isInstance(result)) {
        Outcome(type, result, null)
    } else {
        Outcome(type, null, app.dispatch.DetailedFailure.create(ClassCastException("${result.javaClass.name} is not ${type.name}")))
    }
}

/**
 * True for a successful result without value: the call succeeded and found nothing.
 */
val Result<*>.isSuccessNull: Boolean get() = isSuccess && getOrNull() == null

/**
 * The outcome as a [Result]: its result, or its failure as a [FailureException].
 */
fun <T> Outcome<T>.toResult(): Result<T?> =
    failure?.let { Result.failure(it.asFailureException()) } ?: Result.success(result)
