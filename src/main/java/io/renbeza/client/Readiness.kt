package io.renbeza.client

/**
 * How far the Renbeza app is on its way to processing transactions, as found at [created]: the
 * app is [configured] with a store, the user is [authenticated], the app is neither [locked] nor
 * [quarantined], at the given [compatibility] with this client.
 */
class Readiness(
    val authenticated: Boolean,
    val configured: Boolean,
    val quarantined: Boolean,
    val locked: Boolean,
    val compatibility: ClientCompatibility,
    val created: Long = System.currentTimeMillis(),
) {
    /**
     * All four flags must hold; compatibility does not take part in ready.
     */
    val ready: Boolean get() = configured && authenticated && !locked && !quarantined

    /**
     * component1 is ready, so destructuring order differs from the constructor order.
     */
    operator fun component1() = ready
    operator fun component2() = authenticated
    operator fun component3() = configured
    operator fun component4() = quarantined
    operator fun component5() = locked
    operator fun component6() = created
    operator fun component7() = compatibility

    /**
     * created takes part, so two readings of the same state at different times are not equal.
     */
    override fun equals(other: Any?): Boolean = other is Readiness && authenticated == other.authenticated &&
        configured == other.configured && quarantined == other.quarantined && locked == other.locked &&
        compatibility == other.compatibility && created == other.created

    override fun hashCode(): Int = java.util.Objects.hash(authenticated, configured, quarantined, locked, compatibility, created)

    /**
     * created is left out here although equals compares it.
     */
    override fun toString(): String =
        "Readiness(ready=$ready, authenticated=$authenticated, configured=$configured, quarantined=$quarantined, locked=$locked, compatibility=$compatibility)"
}
