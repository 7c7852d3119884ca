/*
 * Holds a read-only snapshot of what a connected client can do: its identity, authentication and
 * lock state, store, terminal, flag bits, and the schemes, locales, currencies, application ids
 * and privileges it supports. The constructor copies the given collections into ordered sets and
 * maps, and derives overall and per-action compatibility from the version in descriptor. toOutput
 * picks a renderer by the delegated output type. JSON, CSV and bundle output share one field list
 * in the companion, while the string forms go through describeNamed. The default string and JSON
 * texts are computed on first use and then reused.
 */
package app.dispatch

import io.renbeza.client.defaultLocale
import io.renbeza.client.defaultCurrency
import android.os.PersistableBundle
import app.capabilities.output.Acquirer
import app.capabilities.output.StoreImpl
import app.util.describeNamed
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.Privilege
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
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.Locale

/** Default capabilities implementation. */
class CapabilitiesImpl(
        val id: String,
        override val descriptor: ActionRequest,
        override val authenticated: Boolean?,
        override val locked: Boolean?,
        val acquirer: Acquirer?,
        override val terminalId: String?,
        override val store: StoreImpl,
        override val cancellationInterval: Long,
        val flags: Int,
        privileges: Collection<Privilege>,
        applicationIds: Collection<Aid>,
        defaultScheme: Scheme?,
        schemes: Collection<Scheme>,
        locales: Collection<Locale>,
        currencies: Collection<java.util.Currency>
) : Capabilities {

    /**
     * Copied into an insertion-ordered set, so later changes to the caller's collection don't show
     * here and duplicates are dropped while first order is kept.
     */
    override val privileges: Set<Privilege> = LinkedHashSet(privileges)

    override val supportedSchemes: Set<Scheme> = LinkedHashSet<Scheme>(schemes)

    override val supportedLocales: Set<Locale> = LinkedHashSet<Locale>(locales)

    override val supportedCurrencies: Set<java.util.Currency> = LinkedHashSet<java.util.Currency>(currencies)

    /**
     * Keyed by each Aid's aid string; if two share a key, the later Aid is kept in the first one's
     * position.
     */
    override val supportedApplicationIds: Map<String, Aid> = applicationIds.map { it.aid to it }.toMap(LinkedHashMap())

    /**
     * A default that is null or not among the supported schemes ends up as null.
     */
    override val defaultScheme: Scheme? = if (defaultScheme in supportedSchemes) defaultScheme else null

    /**
     * Overall compatibility is FULL only from ClientVersions.full on, and PARTIAL for every lower
     * version.
     */
    override val compatibility: ClientCompatibility = if (descriptor.version >= ClientVersions.full) ClientCompatibility.FULL else ClientCompatibility.PARTIAL

    // compatibility per action, depending on the version of the connected client
    override val supportedActions: Map<Class<out Action<*>>, ClientCompatibility> = LinkedHashMap<Class<out Action<*>>, ClientCompatibility>().apply {
        // Transaction and lookup actions are FULL from ClientVersions.login on and PARTIAL below
        // it, never NONE.
        this[PaymentTransaction::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        this[LoyaltyTransaction::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        this[RefundTransaction::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        this[GetTransaction::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        this[GetTransactions::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        this[GetReceipt::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.PARTIAL
        // Batch listing and cancellation are FULL for every version.
        this[GetBatches::class.java] = ClientCompatibility.FULL
        this[CancelTransaction::class.java] = ClientCompatibility.FULL
        // Runtime and launch need ClientVersions.runtime; below it they are NONE.
        this[GetRuntime::class.java] = if (descriptor.version >= ClientVersions.runtime) ClientCompatibility.FULL else ClientCompatibility.NONE
        this[LaunchRenbeza::class.java] = if (descriptor.version >= ClientVersions.runtime) ClientCompatibility.FULL else ClientCompatibility.NONE
        // Three tiers: FULL from ClientVersions.login, PARTIAL from ClientVersions.runtime, NONE
        // otherwise; a version that reaches runtime but not login gets PARTIAL here, FULL for
        // GetRuntime and NONE for LoginRenbeza.
        this[GetCapabilities::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else if (descriptor.version >= ClientVersions.runtime) ClientCompatibility.PARTIAL else ClientCompatibility.NONE
        this[GetStore::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else if (descriptor.version >= ClientVersions.runtime) ClientCompatibility.PARTIAL else ClientCompatibility.NONE
        this[GetStores::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else if (descriptor.version >= ClientVersions.runtime) ClientCompatibility.PARTIAL else ClientCompatibility.NONE
        // The key, login and configure-at actions are available only from ClientVersions.login on.
        this[GetRenbezaKey::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.NONE
        this[LoginRenbeza::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.NONE
        this[LoginAtRenbeza::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.NONE
        this[ConfigureAtRenbeza::class.java] = if (descriptor.version >= ClientVersions.login) ClientCompatibility.FULL else ClientCompatibility.NONE
        // ConfigureRenbeza is the only action tied to ClientVersions.full: FULL there, PARTIAL
        // from login, NONE below.
        this[ConfigureRenbeza::class.java] = if (descriptor.version >= ClientVersions.full) ClientCompatibility.FULL else if (descriptor.version >= ClientVersions.login) ClientCompatibility.PARTIAL else ClientCompatibility.NONE
    }

    /**
     * equals compares only whether flags are zero, not their value, so two objects that differ
     * only in nonzero flags can compare equal.
     */
    private val noFlags = flags == 0

    /**
     * True only when both are nonzero and every bit of value is set in flags: with flags 0b0110,
     * value 0b0100 gives true, 0b0101 gives false, and a value of 0 always gives false.
     */
    fun hasFlag(value: Int) = flags != 0 && value != 0 && flags and value == value

    /**
     * A null privilege is never contained.
     */
    override operator fun contains(privilege: Privilege?) = privilege != null && privilege in privileges

    fun isNoFlags(): Boolean = noFlags

    /**
     * Application ids are compared by key only, so different Aid objects under the same keys still
     * count as equal.
     */
    override fun equals(other: Any?) = other is CapabilitiesImpl
            && (this === other
            || id == other.id
            && noFlags == other.noFlags
            && descriptor == other.descriptor
            && authenticated == other.authenticated
            && locked == other.locked
            && acquirer == other.acquirer
            && terminalId == other.terminalId
            && store == other.store
            && defaultScheme == other.defaultScheme
            && cancellationInterval == other.cancellationInterval
            && privileges == other.privileges
            && supportedActions == other.supportedActions
            && supportedSchemes == other.supportedSchemes
            && supportedCurrencies == other.supportedCurrencies
            && supportedLocales == other.supportedLocales
            && supportedApplicationIds.keys == other.supportedApplicationIds.keys)

    /**
     * Hashes only id; equal objects always share id, so this stays consistent with equals.
     */
    override fun hashCode() = id.hashCode()
    override fun <T : Any> toOutput(outputType: OutputType<T>, maxLength: Int?, radix: Int?, redactedFill: String?): T {
        // Dispatch uses the delegated type, but the original outputType is still passed on so
        // localisation and formatting from the caller are kept.
        val type = outputType.delegate()
        // Each branch yields a String, or a PersistableBundle for BUNDLE, cast unchecked to T, so
        // the caller's T has to match the type it asks for.
        @Suppress("UNCHECKED_CAST")
        return when {
            // STRING and non-localised JSON reuse the cached texts below; a localised JSON type is
            // rendered anew on each call so its settings apply.
            type == OutputTypes.STRING -> this.stringValue
            type == OutputTypes.SHORT_STRING -> shortStringValue(this)
            type == OutputTypes.JSON -> if (outputType is LocalisedOutputType) jsonOutput(this, outputType as OutputType<String>) else this.jsonValue
            // CSV is rendered on every call with the caller's maxLength.
            type == OutputTypes.CSV -> csvOutput(this, outputType as OutputType<String>, maxLength)
            type == OutputTypes.BUNDLE -> bundleOutput(this, outputType as OutputType<PersistableBundle>)
            else -> OutputRenderer.convert(outputType, this, maxLength, radix, redactedFill)
        } as T
    }

    /**
     * Same cached text as the STRING output.
     */
    override fun toString(): String = stringValue

    /**
     * PUBLICATION mode lets concurrent first callers each compute the text, but all of them then
     * see the one stored value.
     */
    private val stringValue: String by lazy(LazyThreadSafetyMode.PUBLICATION) { stringValue(this) }
    private val jsonValue: String by lazy(LazyThreadSafetyMode.PUBLICATION) { jsonOutput(this, OutputTypes.JSON) }

    private companion object {

        /**
         * Sets the field order shared by JSON, CSV and bundle output; application ids are written
         * as Aid values here, while the string forms write only their keys.
         */
        private fun <T> OutputBuilder<T>.withFields(capabilities: CapabilitiesImpl, maxLength: Int? = null): OutputBuilder<T> =
            this
                .append("id", capabilities.id)
                .append("compatibility", capabilities.compatibility)
                .append("descriptor", capabilities.descriptor)
                .append("acquirer", capabilities.acquirer)
                .append("authenticated", capabilities.authenticated)
                .append("locked", capabilities.locked)
                .append("terminalId", capabilities.terminalId)
                .append("store", capabilities.store)
                .append("defaultScheme", capabilities.defaultScheme)
                .append("defaultCurrency", capabilities.defaultCurrency())
                .append("defaultLocale", capabilities.defaultLocale())
                .append("cancellationInterval", capabilities.cancellationInterval)
                .append("supportedActions", capabilities.supportedActions)
                .append("supportedApplicationIds", capabilities.supportedApplicationIds.values)
                .append("supportedSchemes", capabilities.supportedSchemes)
                .append("supportedCurrencies", capabilities.supportedCurrencies)
                .append("supportedLocales", capabilities.supportedLocales)
                .append("privileges", capabilities.privileges)

        private fun jsonOutput(capabilities: CapabilitiesImpl, type: OutputType<String>): String =
            JsonOutput(type).withFields(capabilities).build()

        private fun csvOutput(capabilities: CapabilitiesImpl, type: OutputType<String>, maxLength: Int?): String =
            CsvWriter(type, maxLength).withFields(capabilities, maxLength).build()

        private fun bundleOutput(capabilities: CapabilitiesImpl, type: OutputType<PersistableBundle>): PersistableBundle =
            BundleOutput(type).withFields(capabilities).build()

        /**
         * Shorter form with app, id, terminal, authentication, store and application id keys;
         * override is set when any flag bit is set.
         */
        private fun shortStringValue(capabilities: CapabilitiesImpl): String =
            capabilities.describeNamed("Capabilities", capabilities.descriptor.app, capabilities.id, capabilities.terminalId, capabilities.authenticated, capabilities.store, capabilities.supportedApplicationIds.keys, override = capabilities.flags != 0)

        /**
         * Full form, where each action is written as its class's simple name and compatibility,
         * e.g. GetBatches=FULL.
         */
        private fun stringValue(capabilities: CapabilitiesImpl): String =
            capabilities.describeNamed(
                    "Capabilities",
                    capabilities.descriptor.app,
                    capabilities.id,
                    capabilities.acquirer,
                    capabilities.terminalId,
                    capabilities.authenticated,
                    capabilities.store,
                    capabilities.supportedApplicationIds.keys,
                    capabilities.defaultScheme,
                    capabilities.supportedSchemes,
                    capabilities.supportedCurrencies,
                    capabilities.privileges,
                    capabilities.supportedActions.map { it.key.simpleName + "=" + it.value },
                    capabilities.flags.let {
                        // Flags are shown in binary padded to at least five digits: 5 gives 00101,
                        // 32 gives 100000, a negative value gives all 32 bits, and 0 is left out
                        // as null.
                        if (it == 0) null else Integer.toBinaryString(it).padStart(5, '0')
                    },
                    override = capabilities.flags != 0
            )
    }
}
