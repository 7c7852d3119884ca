package io.renbeza.client.meta.support

import app.dispatch.DetailedFailure
import io.renbeza.client.Outcome

/**
 * Makes failed [Outcome]s from throwables.
 */
object OutcomeFactory {

    /** A failed outcome; a [io.renbeza.client.FailureException] keeps its own failure. */
    fun <T> failureOf(throwable: Throwable): Outcome<T> = Outcome(null, null, DetailedFailure.create(throwable))
}
