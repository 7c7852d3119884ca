package io.renbeza.client

/**
 * How far the Renbeza app is on its way to processing transactions: a client was [created], the
 * app is [configured] with a store, the user is [authenticated], and the app is neither [locked]
 * nor [quarantined].
 */
data class Readiness(
    val created: Boolean,
    val configured: Boolean,
    val authenticated: Boolean,
    val locked: Boolean,
    val quarantined: Boolean,
) {
    val ready: Boolean get() = created && configured && authenticated && !locked && !quarantined
}
