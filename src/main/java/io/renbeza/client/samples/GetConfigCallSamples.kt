/*
 * Sample entry points that each pass the client's config manager and a nullable request id to the
 * Caller.call of GetCapabilities, GetRuntime, GetRenbezaKey, GetStore or GetStores, and return
 * that call's Boolean unchanged. Each call gets a lambda that receives a result and a Failure and
 * forwards both to a private log helper. The helper picks a failure, empty or success branch and
 * writes through the client's Logger, which is fetched before the call. The samples share no state
 * beyond the client, so they can be called in any order; the capabilities and runtime helpers also
 * read client.clientManager when the callback runs.
 */
package io.renbeza.client.samples

import io.renbeza.client.config.storeIdReferenceOf
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.supportedLanguages
import io.renbeza.client.supportedCountries
import io.renbeza.client.cardSchemes
import io.renbeza.client.cardNames
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

/**
 * NOTE! This is sample code.
 */
object GetConfigCallSamples {

    /**
     * @see [Client.configManager]
     * @see [GetCapabilities.Caller.call]
     * @see [Capabilities]
     * @see [Client.getLog]
     */
    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestId: Long? = null): Boolean {
        // The logger is read once into a local, so the callback writes through this instance
        // instead of reading client.log again when it runs.
        val log = client.log
        // The returned Boolean is exactly what GetCapabilities.Caller.call returns. The client is
        // passed on as well because logCapabilities reads the POS descriptor from
        // client.clientManager, not from the capabilities.
        return GetCapabilities.Caller.call(client.configManager, requestId) { capabilities, failure ->
            logCapabilities(log, client, capabilities, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetRuntime.Caller.call]
     */
    @JvmStatic
    fun getRuntimeSample(client: Client, requestId: Long? = null): Boolean {
        val log = client.log
        // The list handed to logRuntime is read as a list of invalid runtime traits: null or empty
        // means all are valid, and anything else is logged as invalid traits.
        return GetRuntime.Caller.call(client.configManager, requestId) { supported, failure ->
            logRuntime(log, client, supported, failure)
        }
    }

    /**
     * Gets a Renbeza key for POS server side encryption.
     *
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetRenbezaKey.Caller.call]
     * @see [RenbezaKeyType]
     */
    @JvmStatic
    fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestId: Long? = null): Boolean {
        val log = client.log
        // With no type given, RenbezaKeyTypes.PASSWORD is requested. The key and the failure go to
        // logRenbezaKey, which has no separate branch for a null key.
        return GetRenbezaKey.Caller.call(client.configManager, type, requestId) { key, failure ->
            logRenbezaKey(log, key, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStore.Caller.call]
     */
    @JvmStatic
    fun getStoreSample(client: Client, requestId: Long? = null): Boolean {
        val log = client.log
        // Only requestId is named, so GetStore's other parameters keep their defaults, and the
        // result is logged as the configured store.
        return GetStore.Caller.call(client.configManager, requestId = requestId) { configured, failure ->
            logConfiguredStore(log, configured, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStores.Caller.call]
     */
    @JvmStatic
    fun getStoresSample(client: Client, requestId: Long? = null): Boolean {
        val log = client.log
        // GetStores is called with only the request id named; a null or empty list is logged as
        // "No stores".
        return GetStores.Caller.call(client.configManager, requestId = requestId) { stores, failure ->
            logStores(log, stores, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStore.Caller.call]
     * @see [ConfigUtil.acquirerStoreIdReferenceOf]
     */
    fun getStoreByAcquirerStoreIdSample(
        client: Client,
        acquirerStoreId: String,
        orThrow: Boolean = true,
        requestId: Long? = 43
    ): Boolean {
        val log = client.log
        // The reference is built before the call, with orThrow passed to
        // acquirerStoreIdReferenceOf. The request id defaults to 43 rather than null, so every
        // call that omits it uses the same id.
        return GetStore.Caller.call(client.configManager, acquirerStoreIdReferenceOf(acquirerStoreId, orThrow), requestId) { store, failure ->
            logStoreByAcquirerStoreId(log, acquirerStoreId, store, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStore.Caller.call]
     * @see [ConfigUtil.partnerStoreIdReferenceOf]
     */
    fun getStoreByPartnerStoreIdSample(
        client: Client,
        partnerStoreId: String,
        orThrow: Boolean = true,
        requestId: Long? = 44
    ): Boolean {
        val log = client.log
        // Same shape as the acquirer lookup, but it builds a partner store id reference and has a
        // default request id of 44.
        return GetStore.Caller.call(client.configManager, partnerStoreIdReferenceOf(partnerStoreId, orThrow), requestId) { store, failure ->
            logStoreByPartnerStoreId(log, partnerStoreId, store, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStore.Caller.call]
     * @see [ConfigUtil.storeIdReferenceOf]
     */
    fun getStoreByIdSample(
        client: Client,
        storeId: Long,
        orThrow: Boolean = true,
        requestId: Long? = 45
    ): Boolean {
        val log = client.log
        // Same shape with a numeric store id reference; the default request id is 45.
        return GetStore.Caller.call(client.configManager, storeIdReferenceOf(storeId, orThrow), requestId) { store, failure ->
            logStoreById(log, storeId, store, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStores.Caller.call]
     */
    fun getStoresByQuerySample(client: Client, query: String, requestId: Long? = null): Boolean {
        val log = client.log
        // The query is passed by position after the config manager and is repeated in every log
        // line, so results can be matched to the query that produced them.
        return GetStores.Caller.call(client.configManager, query, requestId = requestId) { stores, failure ->
            logStoresByQuery(log, query, stores, failure)
        }
    }

    /**
     * @see [Client.configManager]
     * @see [Client.getLog]
     * @see [GetStores.Caller.call]
     */
    fun getStoresLinkedSample(client: Client, requestId: Long? = null): Boolean {
        val log = client.log
        // linked = true is passed by name, so GetStores uses its default for the query; null or
        // empty results are logged as "No linked stores".
        return GetStores.Caller.call(client.configManager, linked = true, requestId = requestId) { stores, failure ->
            logLinkedStores(log, stores, failure)
        }
    }

    /**
     * A failure is checked first, so it is logged with its exception even if a store also came
     * back. A null store without a failure means not found: storeId 7 gives "No such store: 7".
     */
    private fun logStoreById(logger: Logger, storeId: Long, result: Store?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get store by store id: %s", storeId)
            result == null  -> logger.invoke("No such store: %s", storeId)
            else            -> logger.invoke("Got store: %s = %s", storeId, result)
        }
    }

    /**
     * Same branch order as logStoreById; the string id is quoted in every message so leading or
     * trailing spaces stay visible.
     */
    private fun logStoreByPartnerStoreId(logger: Logger, storeId: String, result: Store?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get store by partner store id: '%s'", storeId)
            result == null  -> logger.invoke("No such store: '%s'", storeId)
            else            -> logger.invoke("Got store: '%s' = %s", storeId, result)
        }
    }

    /**
     * Same branch order and quoting as the partner lookup, keyed by the acquirer store id.
     */
    private fun logStoreByAcquirerStoreId(logger: Logger, acquirerStoreId: String, result: Store?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get store by acquirer store id: '%s'", acquirerStoreId)
            result == null  -> logger.invoke("No such store: '%s'", acquirerStoreId)
            else            -> logger.invoke("Got store: '%s' = %s", acquirerStoreId, result)
        }
    }

    /**
     * Same failure, null, success order with no id to report; a null store means none is
     * configured.
     */
    private fun logConfiguredStore(logger: Logger, result: Store?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get configured store")
            result == null  -> logger.invoke("No configured store")
            else            -> logger.invoke("Got configured store: %s", result)
        }
    }

    /**
     * A null list and an empty list both log "No linked stores". The list may hold null elements;
     * they count in the size and print inside the list, so a list of two with one null logs "Got 2
     * linked store(s)".
     */
    private fun logLinkedStores(logger: Logger, result: List<Store?>?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get linked stores")
            result == null || result.isEmpty() -> logger.invoke("No linked stores")
            else            -> logger.invoke("Got %d linked store(s): %s", result.size, result)
        }
    }

    /**
     * Same null-or-empty handling as logLinkedStores, with the query echoed in each message.
     */
    private fun logStoresByQuery(logger: Logger, query: String, result: List<Store?>?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get stores matching '%s' query", query)
            result == null || result.isEmpty() -> logger.invoke("No stores matching '%s' query", query)
            else            -> logger.invoke("Got %d store(s) matching '%s' query: %s", result.size, query, result)
        }
    }

    /**
     * Same null-or-empty handling as logLinkedStores, for an unfiltered store list.
     */
    private fun logStores(logger: Logger, result: List<Store?>?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get stores")
            result == null || result.isEmpty() -> logger.invoke("No stores")
            else            -> logger.invoke("Got %d store(s): %s", result.size, result)
        }
    }

    /**
     * Without a failure the success message is always written. A null key prints null for each
     * field, because the safe calls pass null arguments. In the format, %<tL reuses the expires
     * argument, so a time value of 14:05:09.123 prints "14:05:09.123".
     */
    private fun logRenbezaKey(logger: Logger, result: RenbezaKey?, failure: Failure?) {

        when {
            failure != null -> logger.invoke(failure.asFailureException(), "Could not get Renbeza key")
            else -> logger.invoke(
                "Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s",
                result?.type, result?.name, result?.expires, result
            )
        }
    }

    /**
     * The detail branch runs only when there is no failure and capabilities are present. Every
     * other case, including both being null, goes to the else branch, where the exception passed
     * may itself be null.
     */
    private fun logCapabilities(logger: Logger, client: Client, result: Capabilities?, failure: Failure?) {

        when {
            failure == null && result != null -> {
                val capabilities = result
                val renbeza = capabilities.descriptor
                // The POS descriptor comes from the client manager rather than the capabilities.
                // This lets the POS app and sdk versions be logged next to Renbeza's.
                val pos = client.clientManager.descriptor
                // s holds the readiness flags, which are logged one per line below.
                val s = capabilities.readiness
                logger.invoke("Renbeza app id:                  %s", renbeza.appId)
                logger.invoke("Renbeza app version:             %s", renbeza.app)
                logger.invoke("Renbeza sdk version:             %s", renbeza.sdk)
                logger.invoke("POS app version:                 %s", pos.app)
                logger.invoke("POS sdk version:                 %s", pos.sdk)
                logger.invoke("Renbeza descriptor:              %s", renbeza)
                logger.invoke("Renbeza compatibility:           %s", capabilities.compatibility)
                logger.invoke("Renbeza ready:                   %s", s.ready)
                logger.invoke("Renbeza authenticated:           %s", s.authenticated)
                logger.invoke("Renbeza configured:              %s", s.configured)
                logger.invoke("Renbeza quarantined:             %s", s.quarantined)
                logger.invoke("Renbeza locked:                  %s", s.locked)
                logger.invoke("Partner merchant id:             %s", capabilities.partnerId)
                logger.invoke("Privileges:                      %s", capabilities.privileges)
                // Each map entry becomes "SimpleName=value", and the list is sorted, so the output
                // order does not follow the map's order. For example, PaymentTransaction and
                // LoginRenbeza entries log as [LoginRenbeza=…, PaymentTransaction=…].
                logger.invoke("Supported actions:               %s", capabilities.supportedActions.entries.map { "${it.key.simpleName}=${it.value}" }.sorted())
                // These three lines test support through contains with the action's class; the
                // three compatibility lines after them read the map value for the same class.
                logger.invoke("Supports local login:            %s", capabilities.contains(LoginRenbeza::class.java))
                logger.invoke("Supports local config:           %s", capabilities.contains(ConfigureRenbeza::class.java))
                logger.invoke("Supports payment:                %s", capabilities.contains(PaymentTransaction::class.java))
                // Indexing supportedActions by a class that is not a key yields null, so
                // unsupported actions log "null" here.
                logger.invoke("Compatibility local login:       %s", capabilities.supportedActions[LoginRenbeza::class.java])
                logger.invoke("Compatibility local config:      %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
                logger.invoke("Compatibility payment:           %s", capabilities.supportedActions[PaymentTransaction::class.java])
                logger.invoke("Supported locales:               %s", capabilities.supportedLocales)
                logger.invoke("Supported localised text ids:    %s", capabilities.supportedLocalisedTextIds)
                logger.invoke("Supported tipping variants:      %s", capabilities.supportedTippingVariants)
                logger.invoke("Supported schemes:               %s", capabilities.supportedSchemes)
                // A missing default scheme is printed as "none" rather than null.
                logger.invoke("Default scheme:                  %s", capabilities.defaultScheme ?: "none")
                // With terminal as the receiver, the names below are terminal properties, and the
                // whole block is skipped when terminal is null.
                capabilities.terminal?.run {
                    logger.invoke("Terminal config id:              %s", configId)
                    logger.invoke("Partner terminal id:             %s", partnerId)
                    logger.invoke("Terminal created:                %s", created)
                    logger.invoke("Terminal changed:                %s", changed)
                    logger.invoke("Terminal ready:                  %s", ready)
                    logger.invoke("Linked store:                    %s", store)
                    logger.invoke("Supported currencies:            %s", supportedCurrencies)
                    // The count is the size of the map, and the list printed is its values.
                    logger.invoke("Supported application ids:       %d = %s", supportedApplicationIds.size, supportedApplicationIds.values)
                    logger.invoke("Configured application ids:      %d = %s", configuredApplicationIds.size, configuredApplicationIds.values)
                    // Configured application ids that are not among the supported ones.
                    val nsaid = configuredApplicationIds.values.filter { it.aid.aid !in supportedApplicationIds.keys }
                    // Membership is tested on each configured entry's aid.aid against the
                    // supported map's keys. If entries A and B are configured and only A is a
                    // supported key, this logs "1 = [B]".
                    logger.invoke("Non-supported application ids:   %d = %s", nsaid.size, nsaid)
                    // Each policy's derived flag picks the label "Derived" or "Applied"; the
                    // padding keeps the value column aligned with the other lines.
                    logger.invoke("%s cancellation policy:     %s", (if (cancellationPolicy.derived) "Derived" else "Applied"), cancellationPolicy)
                    logger.invoke("%s loyalty policy:          %s", (if (loyaltyPolicy.derived) "Derived" else "Applied"), loyaltyPolicy)
                    logger.invoke("%s refund policy:           %s", (if (refundPolicy.derived) "Derived" else "Applied"), refundPolicy)
                    logger.invoke("Compatibility:                   %s", compatibility)
                    logger.invoke("Derived:                         %s", derived)
                    // forEachIndexed runs on the terminal itself, so it iterates over its acquirer
                    // terminals. The index starts at 0 and is printed from 1.
                    forEachIndexed { i, acquirerTerminal ->
                        logger.invoke("Acquirer terminal #%d", (i + 1))
                        logger.invoke("- Processor:                     %s", acquirerTerminal.processor)
                        logger.invoke("- Terminal id:                   %s", acquirerTerminal.terminalId)
                        logger.invoke("- Acquirer terminal id:          %s", acquirerTerminal.acquirerTerminalId)
                        logger.invoke("- Acquirer store id:             %s", acquirerTerminal.acquirerStoreId)
                        logger.invoke("- Supported application ids:     %d = %s", acquirerTerminal.supportedApplicationIds.size, acquirerTerminal.supportedApplicationIds.values)
                        logger.invoke("- Configured application ids:    %d = %s", acquirerTerminal.configuredApplicationIds.size, acquirerTerminal.configuredApplicationIds.values)
                        // Configured application ids that are not among the supported ones.
                        val ansaid = acquirerTerminal.configuredApplicationIds.values.filter { it.aid.aid !in acquirerTerminal.supportedApplicationIds.keys }
                        // Same test as nsaid, made against this acquirer terminal's own supported
                        // keys.
                        logger.invoke("- Non-supported application ids: %d = %s", ansaid.size, ansaid)
                        logger.invoke("- Cancellation policy:           %s", acquirerTerminal.cancellationPolicy)
                        logger.invoke("- Loyalty policy:                %s", acquirerTerminal.loyaltyPolicy)
                        logger.invoke("- Refund policy:                 %s", acquirerTerminal.refundPolicy)
                        logger.invoke("- Compatibility:                 %s", acquirerTerminal.compatibility)
                    }
                }
                // These extension functions are imported from io.renbeza.client and run whether or
                // not terminal was null.
                logger.invoke("All card application ids:        %s", capabilities.cardApplicationIds())
                logger.invoke("All card names:                  %s", capabilities.cardNames())
                logger.invoke("All card schemes:                %s", capabilities.cardSchemes())
                logger.invoke("Supported countries:             %s", capabilities.supportedCountries())
                logger.invoke("Supported languages:             %s", capabilities.supportedLanguages())
            }
            else -> logger.invoke(failure?.asFailureException(), "Could not get capabilities")
        }
    }

    /**
     * A failure is handled first. Without one, a null or empty list means every runtime trait is
     * valid, and only then is readiness checked.
     */
    private fun logRuntime(logger: Logger, client: Client, result: List<*>?, failure: Failure?) {

        when (failure) {
            null -> when {
                result == null || result.isEmpty() -> {
                    logger.invoke("All runtime traits valid")
                    // Check readiness once all runtime traits are valid.
                    val capabilities = client.clientManager.capabilities
                    // Readiness comes from the client manager's cached capabilities, not from this
                    // call's result, and both may be null.
                    val readiness = capabilities?.readiness
                    // The comparison with true sends a null readiness or null capabilities to the
                    // "not ready" branch, which then logs null.
                    if (readiness?.ready == true)
                        // The store is read from the same cached capabilities that supplied the
                        // readiness.
                        logger.invoke("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
                    else
                        logger.invoke("Renbeza not ready to process transactions: %s", readiness)
                }
                else -> {
                    // The list is typed List<*>, so the traits are printed only through their
                    // toString.
                    logger.invoke("Got %d invalid runtime trait(s): %s", result.size, result)
                }
            }
            else -> logger.invoke(failure.asFailureException(), "Could not get runtime")
        }
    }
}
