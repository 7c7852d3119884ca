package io.renbeza.client

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Terminal
import io.renbeza.client.domain.TippingVariant
import java.util.Currency
import java.util.Locale

/**
 * Capabilities are checked by privilege membership and also expose the store they belong to.
 */
interface Capabilities : Output {

    /**
     * Returns true if the given [Privilege] is contained in these capabilities.
     *
     * @param privilege A privilege.
     * @return A boolean indicating if the given privilege is contained.
     */
    operator fun contains(privilege: Privilege?): Boolean

    /**
     * Describes the Renbeza app and SDK behind these capabilities.
     */
    val descriptor: Descriptor

    val store: Store

    /**
     * Nullable; readiness counts a null authenticated or locked as false.
     */
    val authenticated: Boolean?

    val locked: Boolean?

    val terminalId: String?

    val cancellationInterval: Long

    val privileges: Set<Privilege>

    val supportedSchemes: Set<Scheme>

    val supportedLocales: Set<Locale>

    val supportedCurrencies: Set<Currency>

    val supportedApplicationIds: Map<String, Aid>

    val defaultScheme: Scheme?

    val compatibility: ClientCompatibility

    /**
     * A missing entry and ClientCompatibility.NONE both make contains(action) false.
     */
    val supportedActions: Map<Class<out Action<*>>, ClientCompatibility>

    /**
     * Returns true if the given action type is supported, fully or partially, by the Renbeza app.
     */
    operator fun contains(action: Class<out Action<*>>): Boolean =
        supportedActions[action].let { it != null && it != ClientCompatibility.NONE }

    /**
     * How far the Renbeza app is on its way to processing transactions.
     */
    val readiness: Readiness
        get() = Readiness(
            configured = terminalId != null,
            authenticated = authenticated == true,
            locked = locked == true,
            quarantined = false,
            compatibility = compatibility,
        )

    /**
     * The partner merchant identifier.
     */
    val partnerId: String? get() = null

    /**
     * The configured terminal, null if the Renbeza app is not configured.
     */
    val terminal: Terminal? get() = null

    /**
     * The configuration id of the configured [terminal].
     */
    val terminalConfigId: String? get() = terminal?.configId

    /**
     * Defaults to every id in LocalisedTextIds.ids.
     */
    val supportedLocalisedTextIds: Set<Int> get() = LocalisedTextIds.ids

    /**
     * Defaults to empty: no tipping variant is supported unless overridden.
     */
    val supportedTippingVariants: Set<TippingVariant> get() = emptySet()
}
