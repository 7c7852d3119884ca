package io.renbeza.client

import java.util.concurrent.TimeUnit

interface ClientManager : Requests {

    val capabilities: Capabilities

    val authenticated: Boolean

    val connected: Boolean

    /**
     * True once this manager's client was disposed or replaced by another client.
     */
    val disposed: Boolean

    /**
     * The descriptor of this app; the Renbeza app's is in [capabilities].
     */
    val descriptor: Descriptor

    /**
     * The minimum API level of this app, if known.
     */
    val minSdkVersion: Int?

    /**
     * True while an activity of this app is resumed, i.e. the POS app is in the foreground.
     */
    val resumed: Boolean

    /**
     * Connects to the Renbeza app; [callback] gets its capabilities or the failure.
     */
    fun connect(callback: CallerCallback<Capabilities>)

    fun disconnect(message: String)

    /**
     * Disposes the client: it is no longer current, and its pending requests are discarded.
     */
    fun dispose()

    /**
     * Disposes the client and creates a new client with the given [options].
     */
    fun withOptions(options: ClientOptions): Client

    /**
     * The Renbeza apps installed on the device, in priority order.
     */
    fun targets(callback: CallerCallback<Set<RenbezaTargetApp>>)

    /**
     * Null presumably means no update yet; the unit defaults to milliseconds.
     */
    fun sinceLastUpdate(unit: TimeUnit = TimeUnit.MILLISECONDS): Long?
}
