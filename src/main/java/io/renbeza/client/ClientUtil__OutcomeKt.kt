@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

/**
 * Folds a result and a failure into an [Outcome] of [type]. A result that is not of [type] becomes
 * a failure.
 */
fun <T> outcomeOf(type: Class<*>, result: T?, failure: Failure?): Outcome<T> {
    if (failure != null || result == null) return Outcome(type, null, failure)
    return if (type.isInstance(result)) {
        Outcome(type, result, null)
    } else {
        Outcome(type, null, app.dispatch.DetailedFailure.create(ClassCastException("${result.javaClass.name} is not ${type.name}")))
    }
}
