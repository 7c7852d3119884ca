@file:JvmName("CapabilitiesUtil")

package io.renbeza.client

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Store
import java.util.Currency
import java.util.Locale

fun Client?.contains(privilege: Privilege): Boolean {
    val manager = this?.clientManager
    // A null client, manager or capabilities yields false rather than throwing.
    return manager.contains(privilege)
}

fun ClientManager?.contains(privilege: Privilege): Boolean {
    val capabilities = this?.capabilities
    return capabilities.contains(privilege)
}

fun Capabilities?.contains(privilege: Privilege): Boolean {
    return if (this == null) false else this.contains(privilege)
}

fun Capabilities?.defaultCurrency(): Currency? {
    return this?.store?.country?.currency()
}

/**
 * The currency of the store's country, or the currency with the code [fallback].
 */
@JvmName("defaultCurrencyOf")
fun Capabilities?.defaultCurrency(fallback: String): Currency =
    defaultCurrency() ?: Currency.getInstance(fallback)

fun defaultCurrency(capabilities: Capabilities?, fallback: String): Currency = capabilities.defaultCurrency(fallback)

fun Capabilities?.defaultLocale(): Locale? {
    val locale = this?.store?.country?.locale()
    // A locale with a blank language counts as no locale.
    return if (locale == null) null else if (locale.language.isNullOrBlank()) null else locale
}

/**
 * Returns true if the action type [A] is supported, fully or partially, by these capabilities.
 */
inline fun <reified A : Action<*>> Capabilities?.contains(): Boolean =
    this != null && this.contains(A::class.java)

/**
 * All application ids of the cards supported by these capabilities and their terminal.
 */
@JvmName("cardApplicationIdsOf")
fun Capabilities?.cardApplicationIds(): Set<String> = cardApplicationIds(this)

fun cardApplicationIds(capabilities: Capabilities?): Set<String> =
    supportedAids(capabilities).mapTo(LinkedHashSet()) { it.aid }

/**
 * The names of the cards supported by these capabilities and their terminal.
 */
@JvmName("cardNamesOf")
fun Capabilities?.cardNames(): Set<String> = cardNames(this)

fun cardNames(capabilities: Capabilities?): Set<String> =
    supportedAids(capabilities).mapTo(LinkedHashSet()) { it.name }

/**
 * The card schemes supported by these capabilities and their terminal.
 */
@JvmName("cardSchemesOf")
fun Capabilities?.cardSchemes(): Set<String> = cardSchemes(this)

fun cardSchemes(capabilities: Capabilities?): Set<String> =
    supportedAids(capabilities).mapTo(LinkedHashSet()) { it.scheme }

/**
 * The countries of the supported locales, the store's country first.
 */
@JvmName("supportedCountriesOf")
fun Capabilities?.supportedCountries(): Set<Country> = supportedCountries(this)

fun supportedCountries(capabilities: Capabilities?): Set<Country> {
    val countries = LinkedHashSet<Country>()
    if (capabilities == null) return countries
    capabilities.store?.country?.let { countries.add(it) }
    capabilities.supportedLocales.mapNotNullTo(countries) { Country[it] }
    return countries
}

/**
 * The languages of the supported locales, the store's default language first.
 */
@JvmName("supportedLanguagesOf")
fun Capabilities?.supportedLanguages(): Set<String> = supportedLanguages(this)

fun supportedLanguages(capabilities: Capabilities?): Set<String> {
    val languages = LinkedHashSet<String>()
    if (capabilities == null) return languages
    capabilities.defaultLocale()?.let { languages.add(it.language) }
    capabilities.supportedLocales.mapNotNullTo(languages) { it.language.ifBlank { null } }
    return languages
}

private fun supportedAids(capabilities: Capabilities?): List<Aid> =
    if (capabilities == null) emptyList()
    else capabilities.supportedApplicationIds.values + (capabilities.terminal?.supportedApplicationIds?.values ?: emptyList())

/**
 * Connects through [manager] if needed; [callback] gets the readiness of the Renbeza app or the
 * failure.
 */
fun readiness(manager: ClientManager, callback: CallerCallback<Readiness>) =
    manager.connect { capabilities, failure -> callback(capabilities?.readiness, failure) }
