package io.renbeza.client

/**
 * The party that initiated a transaction, on the [tier] it runs.
 */
interface Entity {
    /**
     * LOCAL for this SDK's side, REMOTE for the Renbeza app.
     */
    val tier: Tier
}
