/*
 * Runs each configuration query against a Client in two styles. The *OutcomeSample methods use
 * callCatching, destructure its result into a value and a failure, and branch on them. The
 * matching *Sample methods use call on client.configManager and catch FailureException. The
 * queries cover capabilities, runtime traits, a key of a given RenbezaKeyType, one store (by
 * acquirer id, store id, partner id, or the configured one) and store lists (by query, linked
 * flag, or all). Every method takes the client's log function once and sends all output through
 * it; only getStoreByIdSample returns its result.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.contains
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.call
import io.renbeza.client.config.callCatching
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf
import io.renbeza.client.domain.AcquirerAid
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Holds no state, so the samples can be called in any order and share nothing but the Client
 * passed in.
 */
object GetConfigCallSuspendSamples {

    /**
     * Capabilities may be null here, so every access below is null-safe and a missing value prints
     * as null.
     */
    suspend fun getCapabilitiesOutcomeSample(client: Client) {

        val log = client.log

        // The pair is split through the imported component1/component2 extensions: the first part
        // is the capabilities, the second the failure.
        val (capabilities, failure) = GetCapabilities.callCatching(client)

        if (failure != null)
            // There is no return after this, so on failure the method still logs every line below
            // with null values.
            log(failure.error, "Could not get capabilities: %s", failure.requestId)

        // Print information collected
        val descriptor = capabilities?.descriptor
        // Read from the client's own manager rather than the call result, and dereferenced without
        // a safe call below, so these lines print even when the call failed.
        val posDescriptor = client.clientManager.descriptor
        val readiness = capabilities?.readiness

        log("Renbeza app id:                  %s", descriptor?.appId)
        log("Renbeza app version:             %s", descriptor?.sdk)
        log("Renbeza sdk version:             %s", descriptor?.app)
        log("POS app version:                 %s", posDescriptor.sdk)
        log("POS sdk version:                 %s", posDescriptor.app)
        log("Renbeza descriptor:              %s", descriptor)
        log("Renbeza compatibility:           %s", capabilities?.compatibility)
        log("Renbeza ready:                   %s", readiness?.ready)
        log("Renbeza authenticated:           %s", readiness?.authenticated)
        log("Renbeza configured:              %s", readiness?.configured)
        log("Renbeza quarantined:             %s", readiness?.quarantined)
        log("Renbeza locked:                  %s", readiness?.locked)
        log("Privileges:                      %s", capabilities?.privileges)
        // Each Class key is shown by its simple name and the strings are sorted, so the order does
        // not depend on map iteration; entries for PaymentTransaction and LoginRenbeza print as
        // LoginRenbeza=… before PaymentTransaction=….
        log("Supported actions:               %s", capabilities?.supportedActions?.map { (key, value) -> "${key.simpleName}=$value" }?.sorted())
        // The comparison with true turns the null from a missing capabilities object into false.
        log("Supports local login:            %s", capabilities?.contains<LoginRenbeza>() == true)
        log("Supports local config:           %s", capabilities?.contains<ConfigureRenbeza>() == true)
        log("Supports payment:                %s", capabilities?.contains<PaymentTransaction>() == true)
        // Looks up by Class key, so it yields null both when the action is absent from the map and
        // when capabilities is null.
        log("Compatibility local login:       %s", capabilities?.supportedActions?.get(LoginRenbeza::class.java))
        log("Compatibility local config:      %s", capabilities?.supportedActions?.get(ConfigureRenbeza::class.java))
        log("Compatibility payment:           %s", capabilities?.supportedActions?.get(PaymentTransaction::class.java))
        log("Supported locales:               %s", capabilities?.supportedLocales)
        log("Supported localised text ids:    %s", capabilities?.supportedLocalisedTextIds)
        log("Supported tipping variants:      %s", capabilities?.supportedTippingVariants)
        log("Supported schemes:               %s", capabilities?.supportedSchemes)
        // Prints none when no default scheme is set, and also when capabilities itself is null.
        log("Default scheme:                  %s", capabilities?.defaultScheme ?: "none")
        // The block is skipped entirely when there is no terminal; inside it, bare names such as
        // configId resolve against the terminal.
        capabilities?.terminal?.run {
            log("Terminal config id:              %s", configId)
            log("Partner terminal id:             %s", partnerId)
            log("Terminal created:                %s", created)
            log("Terminal changed:                %s", changed)
            log("Terminal ready:                  %s", ready)
            log("Linked store:                    %s", store)
            log("Supported currencies:            %s", supportedCurrencies)
            // The supported ids form a map, so the count is its size and only the values are
            // printed.
            log("Supported application ids:       %d = %s", supportedApplicationIds.size, supportedApplicationIds.values)
            log("Configured application ids:      %d = %s", configuredApplicationIds.size, configuredApplicationIds.values)
            // Configured application ids that are not among the supported ones
            var nonSupportedApplicationIds: List<AcquirerAid> = configuredApplicationIds.values.filter { !supportedApplicationIds.containsKey(it.aid.aid) }
            // The list keeps each configured AcquirerAid whose aid.aid is not a key of the
            // supported map. For example, with configured A and B and supported key A only, it
            // holds B and the count is 1.
            log("Non-supported application ids:   %d = %s", nonSupportedApplicationIds.size, nonSupportedApplicationIds)
            // The first placeholder becomes Derived or Applied from the policy's own derived flag,
            // so the label tells the two cases apart.
            log("%s cancellation policy:     %s", if (cancellationPolicy.derived) "Derived" else "Applied", cancellationPolicy)
            log("%s loyalty policy:          %s", if (loyaltyPolicy.derived) "Derived" else "Applied", loyaltyPolicy)
            log("%s refund policy:           %s", if (refundPolicy.derived) "Derived" else "Applied", refundPolicy)
            log("Compatibility:                   %s", compatibility)
            log("Derived:                         %s", derived)
            // Walks the terminal's elements with a zero-based index, and the heading adds one so
            // the first prints as #1.
            forEachIndexed { i, at ->
                log("Acquirer terminal #%d", i + 1)
                log("- Processor:                     %s", at.processor)
                log("- Terminal id:                   %s", at.terminalId)
                log("- Acquirer terminal id:          %s", at.acquirerTerminalId)
                log("- Acquirer store id:             %s", at.acquirerStoreId)
                log("- Supported application ids:     %d = %s", at.supportedApplicationIds.size, at.supportedApplicationIds.values)
                log("- Configured application ids:    %d = %s", at.configuredApplicationIds.size, at.configuredApplicationIds.values)
                // Reuses the variable, recomputing the difference against this element's own
                // supported map rather than the terminal-level one.
                nonSupportedApplicationIds = at.configuredApplicationIds.values.filter { !at.supportedApplicationIds.containsKey(it.aid.aid) }
                log("- Non-supported application ids: %d = %s", nonSupportedApplicationIds.size, nonSupportedApplicationIds)
                log("- Cancellation policy:           %s", at.cancellationPolicy)
                log("- Loyalty policy:                %s", at.loyaltyPolicy)
                log("- Refund policy:                 %s", at.refundPolicy)
                log("- Compatibility:                 %s", at.compatibility)
            }
        }

        // These extensions are called on the nullable capabilities without a safe call, so they
        // accept a null receiver and run even after a failure.
        log("All card application ids:        %s", capabilities.cardApplicationIds())
        log("All card names:                  %s", capabilities.cardNames())
        log("All card schemes:                %s", capabilities.cardSchemes())
        log("Supported countries:             %s", capabilities.supportedCountries())
        log("Supported languages:             %s", capabilities.supportedLanguages())
    }

    /**
     * Here call either returns non-null capabilities or throws FailureException. That is why no
     * safe calls are needed, and this variant can also log partnerId.
     */
    suspend fun getCapabilitiesSample(client: Client) {

        val log = client.log

        try {
            // Unlike callCatching, call takes the configManager rather than the whole client.
            val capabilities = GetCapabilities.call(client.configManager)

            // Print information collected
            val descriptor = capabilities.descriptor
            val posDescriptor = client.clientManager.descriptor
            val readiness = capabilities.readiness

            log("Renbeza app id:                  %s", descriptor.appId)
            log("Renbeza app version:             %s", descriptor.sdk)
            log("Renbeza sdk version:             %s", descriptor.app)
            log("POS app version:                 %s", posDescriptor.sdk)
            log("POS sdk version:                 %s", posDescriptor.app)
            log("Renbeza descriptor:              %s", descriptor)
            log("Renbeza compatibility:           %s", capabilities.compatibility)
            log("Renbeza ready:                   %s", readiness.ready)
            log("Renbeza authenticated:           %s", readiness.authenticated)
            log("Renbeza configured:              %s", readiness.configured)
            log("Renbeza quarantined:             %s", readiness.quarantined)
            log("Renbeza locked:                  %s", readiness.locked)
            log("Partner merchant id:             %s", capabilities.partnerId)
            log("Privileges:                      %s", capabilities.privileges)
            log("Supported actions:               %s", capabilities.supportedActions.map { (key, value) -> "${key.simpleName}=$value" }.sorted())
            // The result here is a plain Boolean, so no comparison with true is needed.
            log("Supports local login:            %s", capabilities.contains<LoginRenbeza>())
            log("Supports local config:           %s", capabilities.contains<ConfigureRenbeza>())
            log("Supports payment:                %s", capabilities.contains<PaymentTransaction>())
            log("Compatibility local login:       %s", capabilities.supportedActions[LoginRenbeza::class.java])
            log("Compatibility local config:      %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
            log("Compatibility payment:           %s", capabilities.supportedActions[PaymentTransaction::class.java])
            log("Supported locales:               %s", capabilities.supportedLocales)
            log("Supported localised text ids:    %s", capabilities.supportedLocalisedTextIds)
            log("Supported tipping variants:      %s", capabilities.supportedTippingVariants)
            log("Supported schemes:               %s", capabilities.supportedSchemes)
            log("Default scheme:                  %s", capabilities.defaultScheme ?: "none")
            // The terminal is still optional even when capabilities is present.
            capabilities.terminal?.run {
                log("Terminal config id:              %s", configId)
                log("Partner terminal id:             %s", partnerId)
                log("Terminal created:                %s", created)
                log("Terminal changed:                %s", changed)
                log("Terminal ready:                  %s", ready)
                log("Linked store:                    %s", store)
                log("Supported currencies:            %s", supportedCurrencies)
                log("Supported application ids:       %d = %s", supportedApplicationIds.size, supportedApplicationIds.values)
                log("Configured application ids:      %d = %s", configuredApplicationIds.size, configuredApplicationIds.values)
                // Configured application ids that are not among the supported ones
                var nonSupportedApplicationIds: List<AcquirerAid> = configuredApplicationIds.values.filter { !supportedApplicationIds.containsKey(it.aid.aid) }
                log("Non-supported application ids: %d = %s", nonSupportedApplicationIds.size, nonSupportedApplicationIds)
                log("%s cancellation policy:     %s", if (cancellationPolicy.derived) "Derived" else "Applied", cancellationPolicy)
                log("%s loyalty policy:          %s", if (loyaltyPolicy.derived) "Derived" else "Applied", loyaltyPolicy)
                log("%s refund policy:           %s", if (refundPolicy.derived) "Derived" else "Applied", refundPolicy)
                log("Compatibility:                   %s", compatibility)
                log("Derived:                         %s", derived)
                // Same per-element listing as in the outcome variant; the shared variable is
                // overwritten for each element.
                forEachIndexed { i, at ->
                    log("Acquirer terminal #%d", i + 1)
                    log("- Processor:                     %s", at.processor)
                    log("- Terminal id:                   %s", at.terminalId)
                    log("- Acquirer terminal id:          %s", at.acquirerTerminalId)
                    log("- Acquirer store id:             %s", at.acquirerStoreId)
                    log("- Supported application ids:     %d = %s", at.supportedApplicationIds.size, at.supportedApplicationIds.values)
                    log("- Configured application ids:    %d = %s", at.configuredApplicationIds.size, at.configuredApplicationIds.values)
                    // Compares against the element's maps, not the terminal's.
                    nonSupportedApplicationIds = at.configuredApplicationIds.values.filter { !at.supportedApplicationIds.containsKey(it.aid.aid) }
                    log("- Non-supported application ids: %d = %s", nonSupportedApplicationIds.size, nonSupportedApplicationIds)
                    log("- Cancellation policy:           %s", at.cancellationPolicy)
                    log("- Loyalty policy:                %s", at.loyaltyPolicy)
                    log("- Refund policy:                 %s", at.refundPolicy)
                    log("- Compatibility:                 %s", at.compatibility)
                }
            }

            log("All card application ids:        %s", capabilities.cardApplicationIds())
            log("All card names:                  %s", capabilities.cardNames())
            log("All card schemes:                %s", capabilities.cardSchemes())
            log("Supported countries:             %s", capabilities.supportedCountries())
            log("Supported languages:             %s", capabilities.supportedLanguages())

        } catch (e: FailureException) {
            // Only FailureException is caught; the request id from its failure is logged with the
            // exception, and any other exception propagates to the caller.
            log(e, "Could not get capabilities: %s", e.failure.requestId)
        }
    }

    /**
     * An empty or null trait list means every runtime trait is valid; a non-empty list holds the
     * invalid ones.
     */
    suspend fun getRuntimeOutcomeSample(client: Client) {

        val log = client.log

        // Check runtime traits
        val (traits, failure) = GetRuntime.callCatching(client)

        if (failure != null)
            log(failure.error, "Could not get runtime: %s", failure.requestId)

        else if (traits.isNullOrEmpty()) {
            // isNullOrEmpty treats a null result without a failure the same as an empty one, so
            // that case is also reported as all valid.
            log("All runtime traits valid")

            // Print ready information
            val capabilities = client.clientManager.capabilities
            // Capabilities are read from the client manager as already held, not fetched here, and
            // may be null, which leaves readiness null too.
            val readiness = capabilities?.readiness

            // The comparison with true sends a null readiness to the not-ready branch, which then
            // logs null.
            if (readiness?.ready == true)
                log("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
            else
                log("Renbeza not ready to process transactions: %s", readiness)
        }

        else
            log("Got %d invalid runtime trait(s): %s", traits.size, traits)
    }

    /**
     * Here call returns a non-null collection or throws, so isEmpty is enough to pick the valid
     * branch.
     */
    suspend fun getRuntimeSample(client: Client) {

        val log = client.log

        try {
            // Check runtime traits
            val traits = GetRuntime.call(client.configManager)

            if (traits.isEmpty()) {
                log("All runtime traits valid")

                // Print ready information
                val capabilities = client.clientManager.capabilities
                val readiness = capabilities?.readiness

                if (readiness?.ready == true)
                    log("Renbeza ready to process transactions in: %s -> %s", capabilities?.store, readiness)
                else
                    log("Renbeza not ready to process transactions: %s", readiness)
            }
            else
                log("Got %d invalid runtime trait(s): %s", traits.size, traits)

        } catch (e: FailureException) {
            // Logs the failure's request id together with the exception; other exception types are
            // not caught.
            log(e, "Could not get runtime: %s", e.failure.requestId)
        }
    }

    /**
     * When no type is given, the key is requested for RenbezaKeyTypes.PASSWORD.
     */
    suspend fun getRenbezaKeyOutcomeSample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {

        val log = client.log

        // Get Renbeza encryption key
        val (key, failure) = GetRenbezaKey.callCatching(client, type)

        // The key is nullable here, so the success log uses safe calls; Formatter prints a null
        // argument as null, even for the time conversions.
        if (failure != null)
            log(failure.error, "Could not get Renbeza key: %s", failure.requestId)

        else
            log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", key?.type, key?.name, key?.expires, key)
    }

    /**
     * Same request as the outcome variant, but any failure arrives as a FailureException.
     */
    suspend fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {

        val log = client.log

        try {
            // Get Renbeza encryption key
            val key = GetRenbezaKey.call(client.configManager, type)
            // %tT prints expires as a 24-hour time, and .%<tL reuses that same argument for
            // milliseconds, for example 14:03:07.250. The argument must be a type Formatter
            // accepts for %t, or formatting fails.
            log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", key.type, key.name, key.expires, key)

        } catch (e: FailureException) {
            log(e, "Could not get Renbeza key: %s", e.failure.requestId)
        }
    }

    /**
     * The exact flag goes into the reference, together with the acquirer store id, before the
     * lookup.
     */
    suspend fun getStoreByAcquirerStoreIdOutcomeSample(client: Client, acquirerStoreId: String, exact: Boolean = true) {

        val log = client.log

        // Get acquirer store by acquirer store id
        val reference = acquirerStoreIdReferenceOf(acquirerStoreId, exact)
        val (store, failure) = GetStore.callCatching(client, reference)

        // This branches on the store rather than the failure, so a lookup that failed and one that
        // found nothing both log No such store. In the not-found case the error argument is null.
        if (store == null)
            log(failure?.error, "No such store: '%s'", acquirerStoreId)

        else
            log("Got store: '%s' = %s", acquirerStoreId, store)
    }

    /**
     * call can return null for no match, which is separate from the FailureException thrown when
     * the request itself fails.
     */
    suspend fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, exact: Boolean = true) {

        val log = client.log

        try {
            // Get acquirer store by acquirer store id
            val reference = acquirerStoreIdReferenceOf(acquirerStoreId, exact)
            // A null result here means no matching store, not a failed request.
            val store = GetStore.call(client.configManager, reference)

            if (store == null)
                log("No such store: '%s'", acquirerStoreId)

            else
                log("Got store: '%s' = %s", acquirerStoreId, store)

        } catch (e: FailureException) {
            // This message logs the searched id rather than the request id.
            log(e, "Could not get store by acquirer store id: '%s'", acquirerStoreId)
        }
    }

    /**
     * Builds the store-id reference inline, with the exact flag passed through.
     */
    suspend fun getStoreByIdOutcomeSample(client: Client, id: Long, exact: Boolean = true) {

        val log = client.log

        // Get store by id
        val (store, failure) = GetStore.callCatching(client, storeIdReferenceOf(id, exact))

        // As with the acquirer lookup, both a failure and no match end up here, with a null error
        // in the no-match case.
        if (store == null)
            log(failure?.error, "No such store: %s", id)

        else
            log("Got store: %s = %s", id, store)
    }

    /**
     * Returns the store when found, and null both when there is no match and when the request
     * throws FailureException, so callers cannot tell the two apart from the return value.
     */
    suspend fun getStoreByIdSample(client: Client, id: Long, exact: Boolean = true): Store? {

        val log = client.log

        return try {
            // Get store by id
            val store = GetStore.call(client.configManager, storeIdReferenceOf(id, exact))

            if (store == null)
                log("No such store: %s", id)

            else
                log("Got store: %s = %s", id, store)

            // The try block is an expression, so this last value becomes the method's result on
            // success.
            store

        } catch (e: FailureException) {
            log(e, "Could not get store by store id: %s", id)
            // This is the catch block's value, so a failed request returns null.
            null
        }
    }

    /**
     * Partner ids go through their own reference builder; the lookup itself is the same GetStore
     * call as for the other ids.
     */
    suspend fun getStoreByPartnerStoreIdOutcomeSample(client: Client, partnerStoreId: String, exact: Boolean = true) {

        val log = client.log

        // Get store by partner store id
        val reference = partnerStoreIdReferenceOf(partnerStoreId, exact)
        val (store, failure) = GetStore.callCatching(client, reference)

        // A failure and no match are merged into one message, as in the other by-id outcome
        // samples.
        if (store == null)
            log(failure?.error, "No such store: '%s'", partnerStoreId)

        else
            log("Got store: '%s' = %s", partnerStoreId, store)
    }

    /**
     * Mirrors the acquirer-id variant, with a partner store id reference.
     */
    suspend fun getStoreByPartnerStoreIdSample(client: Client, partnerStoreId: String, exact: Boolean = true) {

        val log = client.log

        try {
            // Get store by partner store id
            val reference = partnerStoreIdReferenceOf(partnerStoreId, exact)
            val store = GetStore.call(client.configManager, reference)

            if (store == null)
                log("No such store: '%s'", partnerStoreId)

            else
                log("Got store: '%s' = %s", partnerStoreId, store)

        } catch (e: FailureException) {
            log(e, "Could not get store by partner store id: '%s'", partnerStoreId)
        }
    }

    /**
     * With no reference, callCatching asks for the configured store, and three branches separate a
     * failure, no configured store and a found store.
     */
    suspend fun getStoreOutcomeSample(client: Client) {

        val log = client.log

        // Get configured store
        val (store, failure) = GetStore.callCatching(client)

        if (failure != null)
            log(failure.error, "Could not get configured store: %s", failure.requestId)

        else if (store == null)
            log("No configured store")

        else
            log("Got configured store: %s", store)
    }

    /**
     * A null return means no store is configured; request errors arrive only as exceptions.
     */
    suspend fun getStoreSample(client: Client) {

        val log = client.log

        try {
            // Get configured store
            val store = GetStore.call(client.configManager)

            if (store == null)
                log("No configured store")

            else
                log("Got configured store: %s", store)

        } catch (e: FailureException) {
            log(e, "Could not get configured store: %s", e.failure.requestId)
        }
    }

    /**
     * The query string is passed as given, and the failure message omits the request id that the
     * throwing variant logs.
     */
    suspend fun getStoresByQueryOutcomeSample(client: Client, query: String) {

        val log = client.log

        // Find stores by query
        val (stores, failure) = GetStores.callCatching(client, query)

        if (failure != null)
            log(failure.error, "Could not get stores matching '%s' query", query)

        else if (stores.isNullOrEmpty())
            // isNullOrEmpty covers both an empty list and a null list without a failure.
            log("No stores matching '%s' query", query)

        else
            log("Got %d store(s) matching '%s' query: %s", stores.size, query, stores)
    }

    suspend fun getStoresByQuerySample(client: Client, query: String) {

        val log = client.log

        try {
            // Find stores by query
            val stores = GetStores.call(client.configManager, query)
            // Branches on the count, so zero matches gets its own message instead of an empty
            // list.
            when (stores.size) {
                0 -> log("No stores matching '%s' query", query)
                else -> log("Got %d store(s) matching '%s' query: %s", stores.size, query, stores)
            }

        } catch (e: FailureException) {
            // Logs both the query and the failure's request id.
            log(e, "Could not get stores matching '%s' query: %s", query, e.failure.requestId)
        }
    }

    /**
     * The named argument linked = true restricts the search to linked stores.
     */
    suspend fun getStoresLinkedOutcomeSample(client: Client) {

        val log = client.log

        // Find linked stores
        val (stores, failure) = GetStores.callCatching(client, linked = true)

        if (failure != null)
            log(failure.error, "Could not get linked stores: %s", failure.requestId)

        else if (stores.isNullOrEmpty())
            log("No linked stores")

        else
            log("Got %d linked store(s): %s", stores.size, stores)
    }

    /**
     * Same linked-store request as above, with failures thrown instead of returned.
     */
    suspend fun getStoresLinkedSample(client: Client) {

        val log = client.log

        try {
            // Find linked stores
            val stores = GetStores.call(client.configManager, linked = true)
            // Zero linked stores is reported separately from a non-empty list.
            when (stores.size) {
                0 -> log("No linked stores")
                else -> log("Got %d linked store(s): %s", stores.size, stores)
            }

        } catch (e: FailureException) {
            log(e, "Could not get linked stores: %s", e.failure.requestId)
        }
    }

    /**
     * With no query and no linked flag, the call lists all stores, and the same three branches
     * apply.
     */
    suspend fun getStoresOutcomeSample(client: Client) {

        val log = client.log

        // Find all stores
        val (stores, failure) = GetStores.callCatching(client)

        if (failure != null)
            log(failure.error, "Could not get stores: %s", failure.requestId)

        else if (stores.isNullOrEmpty())
            log("No stores")

        else
            log("Got %d store(s): %s", stores.size, stores)
    }

    /**
     * Here call returns a non-null list, so only its size decides which message is logged.
     */
    suspend fun getStoresSample(client: Client) {

        val log = client.log

        try {
            // Find all stores
            val stores = GetStores.call(client.configManager)
            when (stores.size) {
                0 -> log("No stores")
                else -> log("Got %d store(s): %s", stores.size, stores)
            }

        } catch (e: FailureException) {
            log(e, "Could not get stores: %s", e.failure.requestId)
        }
    }
}
