@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import android.content.Intent
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.CallbackStats
import java.util.concurrent.TimeUnit

/**
 * Returns the matching [CancellationPolicy] for `this` [Processed] request and the
 * given prioritized [policy] or `null` if no matching policy was found.
 *
 * Note that this function does not account for the priority request status.
 *
 * @param policy the prioritised cancellation policy.
 * @return the matching cancellation policy or `null`.
 */
internal fun Processed.matchingPolicy(policy: CancellationPolicy?): CancellationPolicy? {
    // A request without a processor matches no policy, even a policy that has no processor.
    val processor: PaymentProcessor = processor ?: return null
    val policyProcessor = policy?.processor
    // A policy without a processor matches any processor.
    return if (policyProcessor == null || policyProcessor == processor) policy else null
}

/**
 * The destination [CallbackStats] barrier corresponding to the given [barrier].
 *
 * @return the corresponding barrier.
 */
operator fun Processed.get(barrier: String): CallbackStats = when (barrier) {
    "wait" -> waitStats
    "exec" -> execStats
    "resp" -> respStats
    else -> throw IllegalArgumentException("!$barrier")
}

/**
 * Returns all stats for the given [key] across all barriers, ordered by time.
 *
 * @param key the key to retrieve the stats for.
 * @return all stats for a given key, ordered by time.
 */
operator fun Processed.get(key: Int): List<CallbackStat> =
    (waitStats[key] + execStats[key] + respStats[key]).sorted()

/**
 * Returns the given property of this [Processed] as a destructuring function.
 */
@Suppress("unused")
operator fun Processed.component1() = requestId
/**
 * Components keep this order for destructuring. Reordering or inserting one silently shifts every
 * positional destructuring at call sites.
 */
operator fun Processed.component2() = transactionRequestId
operator fun Processed.component3() = requestCode
operator fun Processed.component4() = state
operator fun Processed.component5() = failure
operator fun Processed.component6() = action
operator fun Processed.component7() = waitStats
operator fun Processed.component8() = execStats
operator fun Processed.component9() = respStats
operator fun Processed.component10() = cancellable

/**
 * Returns the [Processed] request for the request id carried by the given [intent], or `null`.
 */
@JvmOverloads
fun Requests.processed(
    intent: Intent?,
    time: Long = 2L,
    unit: TimeUnit = TimeUnit.MINUTES
): Processed? = processed(intent?.let { Request.Extras.getString(it, "RENBEZA_REQUEST_ID", time, unit) })

/**
 * Returns the [Processed] request for the given [request], or `null`.
 */
fun Requests.processed(request: Request?): Processed? = processed(request?.id)

/**
 * Returns the deadline of the matching [CancellationPolicy] for `this` [Processed] request, or `null`.
 */
fun Processed?.deadlineAt(policy: CancellationPolicy?): Long? {
    // A null request and a non-matching policy both give null, so callers cannot tell the two
    // apart.
    if (this != null) {
        val matching = matchingPolicy(policy)
        if (matching != null) {
            // The deadline is taken relative to the request's completion time, not the current
            // time.
            return matching.deadlineAt(completed)
        }
    }
    return null
}

/**
 * Returns the remaining time of the matching [CancellationPolicy] for `this` [Processed] request,
 * or `null`.
 */
fun Processed?.remainingTime(
    policy: CancellationPolicy?,
    time: Long = System.currentTimeMillis(),
    unit: TimeUnit = TimeUnit.MILLISECONDS
): Long? {
    if (this != null) {
        val matching = matchingPolicy(policy)
        if (matching != null) {
            // Remaining time is measured from the completion time to the given time, in the given
            // unit.
            return matching.remainingTime(completed, time, unit)
        }
    }
    return null
}

/**
 * The compatibility with which the Renbeza app supports the action of this request, or `null`;
 * if [inherited], an action type that the action implements counts too.
 */
@JvmOverloads
fun Request.supportedAction(inherited: Boolean = false): ClientCompatibility? {
    val supported = capabilities.supportedActions
    val type = action.javaClass
    return supported[type]
        ?: if (inherited) supported.entries.firstOrNull { it.key.isAssignableFrom(type) }?.value else null
}
