/*
 * Demonstrates configuration queries (capabilities, runtime check, encryption key, single-store
 * lookups and store lists) by logging their results through client.log. Each sample method builds
 * an anonymous callback for one query interface and sets any fields that shape the query. It
 * passes that callback, usually with a request code, to configManager.requestFor, whose block logs
 * the request id and calls request.process(). Results arrive later on the callback's onSuccess and
 * errors on onFailure, where a null request is logged as a failure to get a request id. Each
 * method returns whatever requestFor returns, and samples share no state with one another.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Chunkable
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.processChunks
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.partnerStoreIdReferenceOf
import io.renbeza.client.config.storeIdReferenceOf
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Stateless holder of the samples; every local, callback and collected list lives only inside one
 * call, so calls can be made repeatedly without affecting each other.
 */
object GetConfigSamples {

    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestCode: Long? = 42): Boolean {
        // Both locals are read once so the callback and the requestFor block capture the same
        // logger and manager.
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetCapabilities {
            // Receives a null request when no request id could be obtained, which picks the first
            // message; otherwise the request is interpolated into the text and the failure fills
            // the remaining %s.
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get capabilities: %s"
                        else "Could not get capabilities: $request -> %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, capabilities: Capabilities) {
                // Descriptor of the payment app as reported in the capabilities, compared below
                // with the POS client's own descriptor from clientManager.
                val sftDesc = capabilities.descriptor
                val posDesc = client.clientManager.descriptor
                val readiness = capabilities.readiness

                log("Renbeza app id:                  %s", sftDesc.appId)
                log("Renbeza app version:             %s", sftDesc.sdk)
                log("Renbeza sdk version:             %s", sftDesc.app)
                log("POS app version:                 %s", posDesc.sdk)
                log("POS sdk version:                 %s", posDesc.app)
                log("Renbeza descriptor:              %s", sftDesc)
                log("Renbeza compatibility:           %s", capabilities.compatibility)
                log("Renbeza ready:                   %s", readiness.ready)
                log("Renbeza authenticated:           %s", readiness.authenticated)
                log("Renbeza configured:              %s", readiness.configured)
                log("Renbeza quarantined:             %s", readiness.quarantined)
                log("Renbeza locked:                  %s", readiness.locked)
                log("Partner merchant id:             %s", capabilities.partnerId)
                log("Privileges:                      %s", capabilities.privileges)
                // Keys of supportedActions are classes, so each entry is shown as
                // "SimpleName=value" and the strings are sorted to give a stable order from one
                // run to the next.
                log("Supported actions:               %s", capabilities.supportedActions.map { "${it.key.simpleName}=${it.value}" }.sorted())
                log("Supports local login:            %s", capabilities.contains(LoginRenbeza::class.java))
                log("Supports local config:           %s", capabilities.contains(ConfigureRenbeza::class.java))
                log("Supports payment:                %s", capabilities.contains(PaymentTransaction::class.java))
                // Indexing the map by class yields null when the action is missing, so these three
                // lines print "null" for unsupported actions rather than failing.
                log("Compatibility local login:       %s", capabilities.supportedActions[LoginRenbeza::class.java])
                log("Compatibility local config:      %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
                log("Compatibility payment:           %s", capabilities.supportedActions[PaymentTransaction::class.java])
                log("Supported locales:               %s", capabilities.supportedLocales)
                log("Supported localised text ids:    %s", capabilities.supportedLocalisedTextIds)
                log("Supported tipping variants:      %s", capabilities.supportedTippingVariants)
                log("Supported schemes:               %s", capabilities.supportedSchemes)
                // A missing default scheme is shown as the literal "none" rather than "null".
                log("Default scheme:                  %s", capabilities.defaultScheme ?: "none")

                // The whole terminal section is skipped when capabilities carry no terminal.
                capabilities.terminal?.let {
                    log("Terminal config id:              %s", it.configId)
                    log("Partner terminal id:             %s", it.partnerId)
                    log("Terminal created:                %s", it.created)
                    log("Terminal changed:                %s", it.changed)
                    log("Terminal ready:                  %s", it.ready)
                    log("Linked store:                    %s", it.store)
                    log("Supported currencies:            %s", it.supportedCurrencies)
                    // Logs the count first and then the values, so a reader can compare sizes
                    // without counting the list.
                    log("Supported application ids:       %d = %s", it.supportedApplicationIds.size, it.supportedApplicationIds.values)
                    log("Configured application ids:      %d = %s", it.configuredApplicationIds.size, it.configuredApplicationIds.values)
                    // Lists configured application ids whose aid.aid is not a key of
                    // supportedApplicationIds, computing the same filter twice for the count and
                    // the list; with configured A, B, C and supported A and C, this prints "1 =
                    // [B]".
                    log("Non-supported application ids:   %d = %s", it.configuredApplicationIds.values.filter { config -> config.aid.aid !in it.supportedApplicationIds }.size, it.configuredApplicationIds.values.filter { config -> config.aid.aid !in it.supportedApplicationIds })
                    // The label prefix comes from each policy's derived flag, giving "Derived
                    // cancellation policy" or "Applied cancellation policy"; the same rule is used
                    // for the loyalty and refund lines.
                    log("${if (it.cancellationPolicy.derived) "Derived" else "Applied"} cancellation policy:     %s", it.cancellationPolicy)
                    log("${if (it.loyaltyPolicy.derived) "Derived" else "Applied"} loyalty policy:          %s", it.loyaltyPolicy)
                    log("${if (it.refundPolicy.derived) "Derived" else "Applied"} refund policy:           %s", it.refundPolicy)
                    log("Compatibility:                   %s", it.compatibility)
                    log("Derived:                         %s", it.derived)
                    // Walks the terminal's acquirer terminals with forEachIndexed and numbers them
                    // from 1 rather than 0 for display.
                    it.forEachIndexed { i, acquirerTerminal ->
                        log("Acquirer terminal #%d", i + 1)
                        log("- Processor:                     %s", acquirerTerminal.processor)
                        log("- Terminal id:                   %s", acquirerTerminal.terminalId)
                        log("- Acquirer terminal id:          %s", acquirerTerminal.acquirerTerminalId)
                        log("- Acquirer store id:             %s", acquirerTerminal.acquirerStoreId)
                        log("- Supported application ids:     %d = %s", acquirerTerminal.supportedApplicationIds.size, acquirerTerminal.supportedApplicationIds.values)
                        log("- Configured application ids:    %d = %s", acquirerTerminal.configuredApplicationIds.size, acquirerTerminal.configuredApplicationIds.values)
                        // Same configured-but-not-supported check as the terminal level, but
                        // scoped to this acquirer terminal's own application id maps.
                        log("- Non-supported application ids: %d = %s", acquirerTerminal.configuredApplicationIds.values.filter { config -> config.aid.aid !in acquirerTerminal.supportedApplicationIds }.size, acquirerTerminal.configuredApplicationIds.values.filter { config -> config.aid.aid !in acquirerTerminal.supportedApplicationIds })
                        log("- Cancellation policy:           %s", acquirerTerminal.cancellationPolicy)
                        log("- Loyalty policy:                %s", acquirerTerminal.loyaltyPolicy)
                        log("- Refund policy:                 %s", acquirerTerminal.refundPolicy)
                        log("- Compatibility:                 %s", acquirerTerminal.compatibility)
                    }
                }

                // These helpers take the whole capabilities object, so they run whether or not a
                // terminal is present.
                log("All card application ids:        %s", cardApplicationIds(capabilities))
                log("All card names:                  %s", cardNames(capabilities))
                log("All card schemes:                %s", cardSchemes(capabilities))
                log("Supported countries:             %s", supportedCountries(capabilities))
                log("Supported languages:             %s", supportedLanguages(capabilities))
            }
        }
        // The callback is registered together with the request code; the block runs once a request
        // exists, logs its id and starts it with process().
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get capabilities: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    /**
     * Defaults to no request code, so the request-id log shows "no code" unless one is supplied.
     */
    @JvmStatic
    fun getRuntimeSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetRuntime {
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get runtime: %s"
                        else "Could not get runtime: $request -> %s",
                        failure
                )
            }

            // Success carries the names of invalid runtime traits; an empty list is the only case
            // in which readiness is examined.
            override fun onSuccess(request: Request, invalidTraits: List<String>) {
                val invalidTraitCount = invalidTraits.size
                if (invalidTraitCount == 0) {
                    log("All runtime traits valid: %s", request)
                    // Readiness is read from the capabilities attached to the request rather than
                    // from a separate capabilities query.
                    val capabilities = request.capabilities
                    val readiness = capabilities.readiness
                    if (readiness.ready) {
                        // Logs the store from those capabilities alongside the readiness, so the
                        // output shows where transactions would be processed.
                        log("Renbeza ready to process transactions in: %s -> %s", capabilities.store, readiness)
                    } else {
                        log("Renbeza not ready to process transactions: %s", readiness)
                    }
                } else {
                    // With traits present, readiness is not checked at all; for example, two
                    // invalid traits log "Got 2 invalid runtime trait(s)".
                    log("Got %d invalid runtime trait(s): %s -> %s", invalidTraitCount, invalidTraits, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get runtime: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    /**
     * The key type defaults to RenbezaKeyTypes.PASSWORD and is fixed into the callback's type
     * property when the callback is created.
     */
    @JvmStatic
    fun getRenbezaKeySample(client: Client, keyType: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetRenbezaKey {
            // Overriding type is how this query says which key to fetch; it cannot change after
            // the callback is built.
            override val type: RenbezaKeyType = keyType

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get Renbeza key: %s"
                        else "Could not get Renbeza key: $request -> %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, key: RenbezaKey) {
                // The %tT.%<tL pattern formats key.expires as hours:minutes:seconds, then reuses
                // the same argument through < to append milliseconds, so only one expires value is
                // passed for two conversions.
                log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", key.type, key.name, key.expires, key)
                // The charset, algorithm and transformation are fixed strings logged as guidance
                // for server-side encryption with the fetched key; nothing here performs
                // encryption.
                log("POS server side charset to use:        %s", "UTF-8")
                log("POS server side algorithm to use:      %s", "RSA")
                log("POS server side transformation to use: %s", "RSA/ECB/PKCS1Padding")
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get Renbeza key: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, all: Boolean = true, requestCode: Long? = 43): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStore {
            // The store reference is built once, when the callback is created, and is what selects
            // the store; it is also printed in the request-id log.
            override val storeReference: StoreReference<String> = acquirerStoreIdReferenceOf(acquirerStoreId, all)

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get store: '$acquirerStoreId': %s"
                        else "Could not get store by acquirer store id: $request -> '$acquirerStoreId': %s",
                        failure
                )
            }

            // A null store is a successful answer meaning no store matched, not a failure, so it
            // gets its own message.
            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: '%s' = %s -> %s", acquirerStoreId, store, request)
                } else {
                    log("No such store: '%s' -> %s", acquirerStoreId, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get store by acquirer store id: (%s, %s) -> %s: %s", request.id, requestCode ?: "no code", cb.storeReference, cb)
            request.process()
        }
    }

    /**
     * Same lookup as above but keyed by the numeric store id through storeIdReferenceOf, with
     * request code 45 by default; ids are not quoted in the messages because they are numbers.
     */
    fun getStoreByIdSample(client: Client, storeId: Long, all: Boolean = true, requestCode: Long? = 45): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStore {
            override val storeReference: StoreReference<Long> = storeIdReferenceOf(storeId, all)

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get store: $storeId: %s"
                        else "Could not get store by store id: $request -> $storeId: %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: %s = %s -> %s", storeId, store, request)
                } else {
                    log("No such store: %s -> %s", storeId, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get store by store id: (%s, %s) -> %s: %s", request.id, requestCode ?: "no code", cb.storeReference, cb)
            request.process()
        }
    }

    /**
     * Same lookup keyed by partner store id through partnerStoreIdReferenceOf, with request code
     * 44 by default; the id is quoted in messages so empty or space-padded ids stay visible.
     */
    fun getStoreByPartnerStoreIdSample(client: Client, partnerStoreId: String, all: Boolean = true, requestCode: Long? = 44): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStore {
            override val storeReference: StoreReference<String> = partnerStoreIdReferenceOf(partnerStoreId, all)

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get store: '$partnerStoreId': %s"
                        else "Could not get store by partner store id: $request -> '$partnerStoreId': %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got store: '%s' = %s -> %s", partnerStoreId, store, request)
                } else {
                    log("No such store: '%s' -> %s", partnerStoreId, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get store by partner store id: (%s, %s) -> %s: %s", request.id, requestCode ?: "no code", cb.storeReference, cb)
            request.process()
        }
    }

    /**
     * Sets no store reference, unlike the three lookups above, and reports the result as the
     * configured store; the request code defaults to 42, the same value used by the capabilities
     * sample.
     */
    @JvmStatic
    fun getStoreSample(client: Client, requestCode: Long? = 42): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStore {
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get store: %s"
                        else "Could not get store: $request -> %s",
                        failure
                )
            }

            // A null store here is logged as no store being configured, and the request is printed
            // before the store.
            override fun onSuccess(request: Request, store: Store?) {
                if (store != null) {
                    log("Got configured store: %s -> %s", request, store)
                } else {
                    log("No store configured: %s", request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get store: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    /**
     * Sends the given text as the store query and reports zero matches separately from a non-empty
     * result.
     */
    fun getStoresByQuerySample(client: Client, storeQuery: String, requestCode: Long? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStores {
            override val query: String = storeQuery

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // Both message variants take two %s arguments, filled in order by the query and
                // then the failure, while the request itself is interpolated into the text.
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get stores matching '%s' query: %s"
                        else "Could not get stores matching '%s' query: $request -> %s",
                        storeQuery,
                        failure
                )
            }

            override fun onSuccess(request: Request, stores: List<Store>) {
                val storeCount = stores.size
                if (storeCount == 0) {
                    log("No stores matching '%s' query: %s", storeQuery, request)
                } else {
                    log("Got %d store(s) matching '%s' query: %s -> %s", storeCount, storeQuery, stores, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get stores with '%s' query: (%s, %s) -> %s", storeQuery, request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    /**
     * Collects stores in chunks through a ChunkedListAction callback that is also a GetStores;
     * maxSize is compared by absolute value, so -25 behaves like 25, and a null query is passed
     * through as is.
     */
    @JvmStatic
    fun getStoresChunkedListActionSample(client: Client, maxSize: Int = 25, storeQuery: String? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : ChunkedListAction<Store>(), GetStores {
            override val query: String? = storeQuery

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get stores: %s"
                        else "Could not get stores: $request -> %s",
                        failure
                )
            }

            // This override receives the assembled ChunkedList and logs either that it is empty or
            // its size and contents.
            override fun a(request: Request, stores: ChunkedList<Store>) {
                val storeCount = stores.size
                if (storeCount == 0) {
                    log("No stores: %s", request)
                } else {
                    log("Got %d store(s): %s -> %s", storeCount, stores, request)
                }
            }

            // Logs each processed chunk and returns true while the intermediate size is below
            // |maxSize|; with maxSize 25, a size of 20 returns true and a size of 25 returns
            // false.
            override fun a(intermediateSize: Int, chunk: ChunkedList.Chunk): Boolean {
                log("Processed %s, intermediate size is %d", chunk, intermediateSize)
                return intermediateSize < Math.abs(maxSize)
            }
        }
        // No request code is passed here, so the log shows only the request id and the approximate
        // size asked for.
        return configMgr.requestFor(cb) { request ->
            log("Got request id to get ~%d stores: %s -> %s", maxSize, request.id, cb)
            request.process()
        }
    }

    /**
     * Accumulates stores into a list owned by this call, outside the callback, so the list keeps
     * growing across every chunk delivered to onSuccess for the request.
     */
    @JvmStatic
    fun getStoresChunkedSample(client: Client, maxSize: Int = 25): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val stores = ArrayList<Store>()
        val cb = object : GetStores {
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get stores: %s"
                        else "Could not get stores: $request -> %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, chunkedStores: List<Store>) {
                // The request must be Chunkable because the cast throws otherwise; processChunks
                // feeds each store to the lambda and the outer branch runs only when it returns
                // true.
                if ((request as Chunkable).processChunks(chunkedStores) { store, chunkDone, chunk ->
                            stores.add(store)
                            // The chunkDone flag marks the last store of a chunk, so this line
                            // logs once per chunk rather than once per store.
                            if (chunkDone) {
                                log("Done processing chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                            }
                            // The lambda's result is whether fewer than |maxSize| stores have been
                            // collected; with maxSize 25, adding the 25th store makes it return
                            // false.
                            stores.size < Math.abs(maxSize)
                        }
                ) {
                    log("Done processing final chunk: (%s, %d) -> %s", request.id, request.requestCode, request)
                    // The summary reads the shared list, so it counts stores from every chunk
                    // processed, not just the last one.
                    val storeCount = stores.size
                    if (storeCount == 0) {
                        log("No stores: %s", request)
                    } else {
                        log("Got %d store(s): %s -> %s", storeCount, stores, request)
                    }
                }
            }
        }
        // Uses the fixed request code 117 instead of a parameter; the %d in the logs relies on
        // request.requestCode carrying that value.
        return configMgr.requestFor(cb, 117) { request ->
            log("Got request id to get max %d stores: (%s, %d) -> %s", maxSize, request.id, request.requestCode, cb)
            request.process()
        }
    }

    /**
     * Restricts the query to linked stores through the linked property, with no request code by
     * default.
     */
    fun getStoresLinkedSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStores {
            // Setting linked to true is the only difference from the plain store list query below.
            override val linked = true

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get linked stores: %s"
                        else "Could not get linked stores: $request -> %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, stores: List<Store>) {
                val storeCount = stores.size
                if (storeCount == 0) {
                    log("No linked stores: %s", request)
                } else {
                    log("Got %d linked store(s): %s -> %s", storeCount, stores, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get linked stores: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }

    /**
     * Sets no query, linked flag or chunk handling, so it lists whatever GetStores returns by
     * default and logs the count and contents or that the list is empty.
     */
    @JvmStatic
    fun getStoresSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val configMgr = client.configManager
        val cb = object : GetStores {
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(
                        failure.asFailureException(request),
                        if (request == null) "Could not get request id for get stores: %s"
                        else "Could not get stores: $request -> %s",
                        failure
                )
            }

            override fun onSuccess(request: Request, stores: List<Store>) {
                val storeCount = stores.size
                if (storeCount == 0) {
                    log("No stores: %s", request)
                } else {
                    log("Got %d store(s): %s -> %s", storeCount, stores, request)
                }
            }
        }
        return configMgr.requestFor(cb, requestCode) { request ->
            log("Got request id for get stores: (%s, %s) -> %s", request.id, requestCode ?: "no code", cb)
            request.process()
        }
    }
}
