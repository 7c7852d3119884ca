package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.meta.DelicateRenbezaApi
import java.lang.System.currentTimeMillis
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * If the initial transaction request does not receive a result within this policy, then the
 * transaction is automatically cancelled, either at a daily [deadline] or after an [interval].
 */
interface CancellationPolicy: Policy {

    /**
     * Local time of day when the transaction is automatically cancelled.
     */
    val deadline: Deadline?

    /**
     * The interval after which a cancellation of the pending transaction should be attempted.
     */
    val interval: Long?

    /**
     * Convenience function. See [deadlineAt].
     */
    fun deadlineAt(): Long = deadlineAt(currentTimeMillis())

    /**
     * Returns the timestamp in milliseconds of the cancellation deadline relative to [now].
     */
    fun deadlineAt(now: Long): Long

    /**
     * The latest policy version for which this policy will be accepted.
     */
    @DelicateRenbezaApi
    val latest: ClientCompatibility

    /**
     * Abstract so every policy implementation has to provide its own text form.
     */
    override fun toString(): String

    /**
     * Abstract so each implementation defines when two cancellation policies are equal.
     */
    override fun equals(other: Any?): Boolean

    /**
     * Must agree with equals for policies used as keys or set members.
     */
    override fun hashCode(): Int

    /**
     * See [remainingTime].
     */
    fun remainingTime(time: Long): Long = remainingTime(time, currentTimeMillis())

    /**
     * See [remainingTime].
     */
    fun remainingTime(time: Long, now: Long): Long = remainingTime(time, now, MILLISECONDS)

    /**
     * Given the original transaction [time] in milliseconds and the current [now], computes the time
     * in [unit] for which the transaction must still remain active.
     */
    fun remainingTime(time: Long, now: Long = currentTimeMillis(), unit: TimeUnit = MILLISECONDS): Long

    /**
     * See [remainingTime].
     */
    fun remainingTime(time: Long, unit: TimeUnit): Long =
            remainingTime(time, currentTimeMillis(), unit)

    /**
     * Daily cancellation deadline of the transaction (one time of day per day).
     */
    interface Deadline: Comparable<Deadline> {
        // Hour of the local time of day at which the daily deadline falls.
        val hour: Int
        // Minute within hour, so a deadline at hour 23 and minute 30 fires once a day at 23:30
        // local time.
        val minute: Int
        // Abstract so each Deadline implementation supplies its own text form instead of the
        // default object string.
        override fun toString(): String
    }

}
