package io.renbeza.client

/**
 * The availability target of a Renbeza app: the production app, the sandbox app, or any app.
 */
enum class RenbezaTarget {
    PRODUCTION,
    SANDBOX,
    /**
     * ANY does not restrict the app to production or sandbox.
     */
    ANY,
}
