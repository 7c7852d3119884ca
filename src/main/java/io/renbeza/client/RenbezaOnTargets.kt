package io.renbeza.client

import android.content.Context

/**
 * Receives the client options for the chosen target, or null if none is chosen.
 */
fun interface RenbezaOnTargetsCallback {
    /**
     * null tells the caller that no target was chosen.
     */
    operator fun invoke(options: ClientOptions?)
}

/**
 * Chooses the client options among the Renbeza [targets] found on the device, by app name.
 */
fun interface RenbezaOnTargets {
    /**
     * targets maps app names to their RenbezaTarget; the choice goes back through delegate.
     */
    fun onTargets(context: Context, targets: Map<String, RenbezaTarget>, delegate: RenbezaOnTargetsCallback)
}

/**
 * Chooses the client options among the Renbeza target apps found on the device.
 */
fun interface RenbezaOnTargetApps {
    fun onTargets(context: Context, targetApps: Set<RenbezaTargetApp>, delegate: RenbezaOnTargetsCallback)
}
