package io.renbeza.client

/**
 * Where a failure or descriptor comes from: this SDK on the POS side ([LOCAL]) or the Renbeza app
 * ([REMOTE]).
 */
enum class Tier(val local: Boolean) {
    /**
     * local is true only for LOCAL.
     */
    LOCAL(true),
    REMOTE(false),
}
