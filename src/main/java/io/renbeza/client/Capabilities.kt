package io.renbeza.client

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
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

    val supportedActions: Map<Class<out Action<*>>, ClientCompatibility>
}
