package io.renbeza.client

import java.util.concurrent.TimeUnit

interface ClientManager : Requests {

    val capabilities: Capabilities

    /**
     * Null presumably means no update yet; the unit defaults to milliseconds.
     */
    fun sinceLastUpdate(unit: TimeUnit = TimeUnit.MILLISECONDS): Long?
}
