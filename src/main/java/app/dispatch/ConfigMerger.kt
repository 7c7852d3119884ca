package app.dispatch

import app.capabilities.output.Acquirer
import app.capabilities.output.StoreImpl
import io.renbeza.client.Privilege
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import java.util.Currency
import java.util.Locale

/**
 * Merges capabilities from two sources. For each flagged collection the value of `old` is kept
 * when `new` has the flag set; otherwise the value of `new` is used and the flag is cleared from
 * the merged flags. The remaining fields prefer `new` and fall back to `old`.
 */
object ConfigMerger {

    /**
     * A null side yields the other side, and a side whose flags are all clear wins outright. When
     * both are null the result is null.
     */
    fun merge(old_: CapabilitiesImpl?, new_: CapabilitiesImpl?): CapabilitiesImpl? {
        return when {
            old_ == null || (new_ != null && new_.isNoFlags()) -> new_
            new_ == null || old_.isNoFlags() -> old_
            else -> new_.resolvedOrNull(old_) ?: old_
        }
    }

    /**
     * Returns a merged copy of resolving the given capabilities against the base capabilities,
     * adding the store's locale and currency to the supported ones. Returns `null` when the
     * result equals the base.
     */
    fun CapabilitiesImpl.resolvedOrNull(base: CapabilitiesImpl): CapabilitiesImpl? {
        var mergedFlags = base.flags
        // A set bit in the receiver's flags keeps the base value and leaves the bit in the merged
        // flags. A clear bit takes the receiver's value and clears that bit. For example, base
        // flags 6 with receiver flags 2 give merged flags 2.
        fun <T> pick(flag: Int, get: (CapabilitiesImpl) -> T): T = if (hasFlag(flag)) {
            get(base)
        } else {
            mergedFlags = mergedFlags and flag.inv()
            get(this@resolvedOrNull)
        }

        val privileges = pick(1, mergePrivileges)
        val applicationIds = pick(2, mergeApplicationIds)
        val supportedSchemes = pick(8, mergeSupportedSchemes)
        var supportedLocales = pick(4, mergeSupportedLocales)
        var supportedCurrencies = pick(16, mergeSupportedCurrencies)

        // The default scheme is only kept when it is one of the supported schemes
        val defaultScheme = supportedSchemes.firstOrNull { it == (this.defaultScheme ?: base.defaultScheme) }

        // The store, and with it the added locale and currency, comes from the receiver when it
        // has one, else from the base.
        val baseStore = store ?: base.store
        val currency = baseStore?.country?.currency()
        val locale = baseStore.dreamLocaleOrNull

        val authenticated = this.authenticated ?: base.authenticated
        val locked = this.locked ?: base.locked
        val acquirer = this.acquirer ?: base.acquirer
        val terminalId = this.terminalId ?: base.terminalId

        // A locale or currency is appended only when it is absent, so repeated merges add no
        // duplicates.
        locale?.also { if (it !in supportedLocales) supportedLocales = supportedLocales + it }
        currency?.also { if (it !in supportedCurrencies) supportedCurrencies = supportedCurrencies + it }

        // When nothing differs from the base, null is returned and merge keeps the base instead.
        return this.copy(
            store = baseStore,
            authenticated = authenticated,
            locked = locked,
            acquirer = acquirer,
            terminalId = terminalId,
            defaultScheme = defaultScheme,
            flags = mergedFlags,
            supportedSchemes = supportedSchemes,
            privileges = privileges,
            applicationIds = applicationIds,
            supportedLocales = supportedLocales,
            supportedCurrencies = supportedCurrencies
        ).takeIf { it != base }
    }

    private fun CapabilitiesImpl.copy(store: StoreImpl, authenticated: Boolean?, locked: Boolean?, acquirer: Acquirer?, terminalId: String?,
                                      defaultScheme: Scheme?, flags: Int, supportedSchemes: Collection<Scheme>, privileges: Collection<Privilege>,
                                      applicationIds: Collection<Aid>, supportedLocales: Collection<Locale>, supportedCurrencies: Collection<Currency>) =
        CapabilitiesImpl(id, descriptor, authenticated, locked, acquirer, terminalId, store, cancellationInterval, flags, privileges,
            applicationIds, defaultScheme, supportedSchemes, supportedLocales, supportedCurrencies)

}

/**
 * Locales with a blank or "und" language count as none.
 */
val StoreImpl?.dreamLocaleOrNull: Locale?
    get() = this?.country?.locale()?.run {
        language?.takeIf { it.isNotBlank() && it != "und" }?.let { this }
    }
