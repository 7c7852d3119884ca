/*
 * Turns a generic ActionDelegate into a typed wrapper chosen by the delegate's action type. A
 * delegate with an unknown type gives null, and any other action is returned unchanged.
 */
package app.config

import io.renbeza.client.ActionDelegate
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza

/**
 * Implements a type safe [ConfigAction] wrapper
 */
internal fun wrapAction(action: ConfigAction<*>): ConfigAction<*>? = when (action) {
    is ActionDelegate -> when (action.type) {
        // The lookup compares exact Class objects, so a subclass of a listed type gets null.
        GetStore::class.java -> GetStoreAction(action)
        GetStores::class.java -> GetStoresAction(action)
        GetCapabilities::class.java -> GetCapabilitiesAction(action)
        GetRuntime::class.java -> GetRuntimeAction(action)
        GetRenbezaKey::class.java -> GetAppKeyAction(action)
        LaunchRenbeza::class.java -> LaunchAppAction(action)
        // The LoginRenbeza type maps to RenbezaLoginAction, so its name does not follow the
        // pattern of the other wrappers.
        LoginRenbeza::class.java -> RenbezaLoginAction(action)
        LoginAtRenbeza::class.java -> LoginAtAppAction(action)
        ConfigureRenbeza::class.java -> ConfigureAppAction(action)
        ConfigureAtRenbeza::class.java -> ConfigureAtAppAction(action)
        else -> null
    }
    else -> action
}
