package io.renbeza.client.meta.calls

import io.renbeza.client.Request
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.meta.support.send

/**
 * Sends the config [action] through this manager and returns its request.
 */
fun ConfigManager.dispatch(timeout: Long?, resetApp: Boolean?, action: ConfigAction<*>): Request =
    send(action, timeout) { }
