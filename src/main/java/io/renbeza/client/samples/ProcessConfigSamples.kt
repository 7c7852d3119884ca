/*
 * Sample flows that drive Renbeza configuration, launch, login, unlock and release through the
 * client's configManager, logging each step with client.log. Each function builds an anonymous
 * handler for one action interface, often combined with RequestHandler so it also receives
 * processing updates and a final callback. It passes that handler and a request code to
 * requestFor, whose block sets request options and then calls process(); the function returns
 * requestFor's Boolean. The handlers share no state with each other, only locals captured from
 * their enclosing function. The server-side encryption sample chains two requests: the key
 * request's success starts the login request.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.processChunks
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.supportedAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword
import io.renbeza.client.domain.plus
import io.renbeza.client.domain.usernamePasswordOf

import java.util.Locale

object ProcessConfigSamples {

    @JvmStatic
    fun configureAtRenbezaSample(
        client: Client,
        locale: Locale? = null,
        requestCode: Long? = null
    ) : Boolean {
        // l is the client's logger and is called in two forms: a format string with arguments, or
        // a throwable followed by a format string and arguments.
        val l= client.log

        // Implementing RequestHandler as well as the action interface is what allows the
        // onProcessing override below.
        val handler = object : ConfigureAtRenbeza, RequestHandler {

            // Setting processingUpdates to true opts this handler into onProcessing calls while
            // Renbeza handles the request.
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                // sinceLastUpdate() supplies the milliseconds since the request's last update, and
                // resumed shows whether the POS app is in the foreground at that moment.
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Store) {
                l(
                    "Configured Renbeza: %s -> %s",
                    result,
                    request.capabilities.descriptor
                )
            }

            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // A null request means the failure came before a request existed. Code 200 in that
                // case is reported as missing action support, and any other code as a failure to
                // get a request id.
                val message = if (request == null) {
                    when {
                        failure.code != 200 ->
                            "Could not get request id for configuration: %s"
                        else -> {
                            // This reads the capability entry for ConfigureAtRenbeza so the log
                            // shows what support level was reported; if capabilities or
                            // supportedActions is null, the message prints null.
                            val support = client.clientManager.capabilities?.supportedActions?.get(ConfigureAtRenbeza::class.java)
                            "ConfigureAtRenbeza not fully supported: $support"
                        }
                    }
                } else {
                    "Could not process configuration: $request"
                }

                // The failure is passed as the last argument, so it fills the %s in the messages
                // that have one and is ignored by the others.
                l(failure.asFailureException(request), message, failure)
            }

        }

        // The block gets the new request; the locale is set on its options before process() so
        // that it is in place when the request is handled. A null locale leaves appLocale null.
        return client.configManager.requestFor(handler, requestCode) { request ->

            l(
                "Got request id for configuration: (%s, %s) -> %s",
                request.id, requestCode ?: "no code", handler
            )

            request.options.appLocale = locale

            request.process()

        }

    }

    @JvmStatic
    fun configureAtRenbezaWithEarlyResultSample(
        client: Client,
        locale: Locale? = null,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        val handler = object : ConfigureAtRenbeza, RequestHandler {

            // With earlyResult set, this handler also gets onResult, whose store and failure may
            // both be null, in addition to the usual onSuccess or onFailure.
            override val earlyResult: Boolean = true
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            // Null store or failure is logged as "no store" or "no failure" rather than "null",
            // which keeps early results readable.
            override fun onResult(request: Request, result: Store?, failure: Failure?) {
                l(
                    "Configured early result: %s -> (%s, %s)",
                    request, result ?: "no store", failure ?: "no failure"
                )
            }

            override fun onSuccess(request: Request, result: Store) {
                // capabilities is read from the request after success, so terminal and descriptor
                // reflect the newly configured state.
                val capabilities = request.capabilities
                l(
                    "Configured Renbeza: %s = %s -> %s",
                    result,
                    capabilities.terminal,
                    capabilities.descriptor
                )
            }

            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = if (request == null) {
                    when {
                        failure.code != 200 ->
                            "Could not get request id for configuration: %s"
                        else -> {
                            val support = client.clientManager.capabilities?.supportedActions?.get(ConfigureAtRenbeza::class.java)
                            "ConfigureAtRenbeza not fully supported: $support"
                        }
                    }
                } else {
                    "Could not process configuration: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

        }

        // This is the same request setup as configureAtRenbezaSample; only the handler differs, by
        // its earlyResult flag, its onResult override and its terminal logging.
        return client.configManager.requestFor(handler, requestCode) { request ->

            l(
                "Got request id for configuration: (%s, %s) -> %s",
                request.id, requestCode ?: "no code", handler
            )

            request.options.appLocale = locale

            request.process()

        }

    }

    /**
     * This configures a specific store chosen by acquirer store id; requestCode defaults to 442
     * when none is given.
     */
    @JvmStatic
    fun configureRenbezaByAcquirerStoreIdSample(
        client: Client,
        acquirerStoreId: String,
        requestCode: Long = 442
    ) : Boolean {
        val l = client.log

        val handler = object : ConfigureRenbeza, RequestHandler {

            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Store) {
                val capabilities = request.capabilities
                l(
                    "Configured Renbeza: %s = %s -> %s",
                    result,
                    capabilities.terminal,
                    capabilities.descriptor
                )
                // Each associated store is listed with a case-insensitive match against the
                // requested id; for example, "abc1" matches a store whose acquirerStoreId is
                // "ABC1".
                result.forEach { store ->
                    l("- Associated acquire store: %s = %s -> matched: %s", store.acquirerStoreId, store, (acquirerStoreId.equals(store.acquirerStoreId, ignoreCase = true)))
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // The specific failure codes are checked before the request null check, so a 2400
                // or 2500 failure is reported by its meaning even when no request exists.
                when {
                    // Code 2400 is logged as an unknown store, quoting the acquirer store id that
                    // was requested.
                    failure.code == 2400 ->
                        l(failure.asFailureException(), "No such store: '$acquirerStoreId'")
                    failure.code == 2500 ->
                        l(failure.asFailureException(), "No more terminals available")
                    else ->
                        if (request == null) {
                            l(
                                failure.asFailureException(),
                                "Could not get request id for configuration"
                            )
                        } else {
                            l(failure.asFailureException(), "Could not process configuration")
                        }
                }
            }

            override fun onStore(
                request: Request,
                stores: List<Store>,
                callback: ConfigureRenbezaOnStoreCallback
            ) {
                // The offered stores are ignored; the callback gets a reference built from the
                // acquirerStoreId parameter, so the choice is made by id and not from the list.
                callback(request, acquirerStoreIdReferenceOf(acquirerStoreId))
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->

            l(
                "Got request id for configuration of store with acquirer store id: '%s' -> (%s, %s) -> %s",
                acquirerStoreId, request.id, requestCode, handler
            )

            request.process()

        }

    }

    /**
     * Both the store reference and the partner terminal id are optional; requestCode defaults to
     * 443.
     */
    @JvmStatic
    fun configureRenbezaByStoreReferenceAndPartnerTerminalIdSample(
        client: Client,
        storeReference: StoreReference<*>? = null,
        partnerTerminalId: String? = null,
        requestCode: Long = 443
    ) : Boolean {
        val l = client.log

        val handler = object : ConfigureRenbeza, RequestHandler {

            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Store) {
                val capabilities = request.capabilities
                // This logs terminalConfigId rather than the terminal object, because the partner
                // id resolution below is reported against it.
                l(
                    "Configured Renbeza: %s = %s -> %s",
                    result,
                    capabilities.terminalConfigId,
                    capabilities.descriptor
                )
                // The resolution line is written only when a partner terminal id was requested,
                // mapping that id to the resulting terminalConfigId and the terminal's partnerId.
                if (partnerTerminalId != null) {
                    l("Partner terminal id resolved to terminal id: %s => %s: %s", partnerTerminalId, capabilities.terminalConfigId, capabilities.terminal?.partnerId)
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                when {
                    failure.code == 2400 ->
                        l(failure.asFailureException(), "No such store: '${storeReference?.toString(true) ?: "random"}'")
                    // Code 2550 reports an unknown partner terminal, and 2500 reports that no
                    // terminal is left to assign.
                    failure.code == 2550 ->
                        l(failure.asFailureException(), "No such terminal: '$partnerTerminalId'")
                    failure.code == 2500 ->
                        l(failure.asFailureException(), "No more terminals available")
                    else ->
                        if (request == null) {
                            l(
                                failure.asFailureException(),
                                "Could not get request id for configuration"
                            )
                        } else {
                            l(failure.asFailureException(), "Could not process configuration")
                        }
                }
            }

            override fun onStore(
                request: Request,
                stores: List<Store>,
                callback: ConfigureRenbezaOnStoreCallback
            ) {
                // without a given reference, a random offered store is used
                val reference = storeReference ?: acquirerStoreIdReferenceOf(stores.random().acquirerStoreId)
                // toString(true) is the same rendering used in the request and failure logs, so
                // the three lines can be compared.
                l("Store reference to resolve: '%s'", reference.toString(true))
                // partnerTerminalId goes along with the reference and may be null.
                callback(request, reference, partnerTerminalId)
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->

            l(
                "Got request id for configuration of store with store reference and partner terminal id: ('%s', '%s') -> (%s, %s) -> %s",
                storeReference?.toString(true) ?: "random acquirer store id", partnerTerminalId ?: "no partner terminal id", request.id, requestCode, handler
            )

            request.process()

        }

    }

    /**
     * This configures either a given store or one found by name across the offered stores;
     * requestCode defaults to 777.
     */
    @JvmStatic
    fun configureRenbezaSample(
        client: Client,
        store: Store? = null,
        storeName: String? = null,
        resolveConfiguredStore: Boolean = true,
        capabilities: ClientCompatibility? = null,
        requestCode: Long = 777
    ) : Boolean {
        val l = client.log

        val handler = object : ConfigureRenbeza, RequestHandler {

            override val processingUpdates: Boolean = true

            // The query is used only when resolveConfiguredStore is true, and any "NO_MATCH:" text
            // is removed first. For example, storeName "NO_MATCH:Main" gives query "Main", while
            // the full name is still used for matching in onStore.
            override val query: String? = if (resolveConfiguredStore) storeName?.replace("NO_MATCH:", "") else null

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Store) {
                val capabilities = request.capabilities
                l(
                    "Configured Renbeza: %s = %s -> %s",
                    result,
                    capabilities.terminal,
                    capabilities.descriptor
                )
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // Because request == null is tested first, the else branch can read
                // request.capabilities, since Kotlin smart-casts request to non-null there.
                val toLog = when {
                    request == null ->
                        "Could not get request id for configuration: %s"
                    // Code 800 with detailedCode 111 gets the "could not find store" message; 111
                    // is also the code onStore passes to abort when no store matches.
                    failure.code == 800 && failure.detailedCode == 111 ->
                        "Could not find store to configure for '$storeName'"
                    failure.code == 2500 ->
                        "No more terminals available: %s"
                    else ->
                        "Could not process configuration: $request${if(request.capabilities.terminal != null) " - still configured" else " - not configured"}"
                }

                l(failure.asFailureException(request), toLog, failure)
            }

            // onFinal runs for this handler whatever the outcome; request may be null, so
            // processed is called with a possibly null id.
            override fun onFinal(client: Manager<*>, requestCode: Long?, request: Request?, result: Any?) {

                // When the manager still holds a processed record, its wait, execution and
                // response statistics are logged one line each.
                val processed = client.processed(request?.id)
                if (processed != null) {
                    listOf(processed.waitStats, processed.execStats, processed.respStats).forEach { stats -> l("Stats: %s", stats) }
                }

                // The explicit super<RequestHandler> selects RequestHandler's implementation, so
                // its final handling still runs after the stats are logged.
                super<RequestHandler>.onFinal(client, requestCode, request, result)
            }

            override fun onStore(
                request: Request,
                stores: List<Store>,
                callback: ConfigureRenbezaOnStoreCallback
            ) {

                // A store passed by the caller takes priority, and the offered stores are not
                // examined.
                val resolved = when {
                    store != null -> {
                        l("Provided store to configure: %s", store)
                        store
                    }
                    else -> {
                        // matched is a captured var written inside the chunk lambda, which is why
                        // it is read with !! below instead of by a smart cast.
                        var matched: Store? = null
                        // The lambda returns false once a store is matched and true to keep going.
                        // When processChunks returns true, onStore returns without calling
                        // callback, and the log describes that as waiting for the next chunk.
                        if (!callback.processChunks(
                                stores,
                                { value, last, chunk, index ->
                                    l("Store #%d in %s = %s", index, chunk, value)
                                    // A null or blank storeName matches the first store seen.
                                    // Otherwise the match is a case-insensitive substring, so
                                    // "main" matches a store named "Main Street".
                                    if (storeName.isNullOrBlank() || value.name.contains(storeName, ignoreCase = true)) {
                                        matched = value
                                        false
                                    } else if (last) {
                                        l(
                                            "Done processing chunk, no match for store name '%s': %s -> %s",
                                            storeName, callback, request
                                        )
                                        // names starting with NO_MATCH must not fall back to the last store of the chunk
                                        if (storeName != null && !storeName.startsWith("NO_MATCH", ignoreCase = true)) {
                                            matched = value
                                        }
                                        // Returning true after the fallback keeps processing
                                        // going, so a later match can still replace the fallback.
                                        true
                                    } else {
                                        true
                                    }
                                }
                            )
                        ) {
                            // Returning here leaves callback uncalled for this round; the request
                            // is resolved only in a later call, after the final chunk.
                            l("Getting next potential chunk to test for '%s'", storeName)
                            return
                        } else {
                            l("Done processing final chunk: %s -> %s", callback, request)
                        }

                        // With no match and no fallback, such as a NO_MATCH name, the request is
                        // aborted with code 111 instead of configuring any store.
                        if (matched == null) {
                            callback.abort(request, 111, "cannot find store to configure: '$storeName'")
                            return
                        } else {
                            // This logs through the request's own logger rather than l.
                            request.log("Store to configure: %s -> %s", matched, callback)
                            matched!!
                        }
                    }
                }

                // Both paths end here with one store, either the one provided or the one matched,
                // passed to the callback.
                callback(request, resolved)

            }

        }
        return client.configManager.requestFor(handler, requestCode) { request ->

            l("Got request id for configuration: (%s, %s) -> %s", request.id, requestCode, handler)

            // An explicit capabilities argument always wins. Otherwise PARTIAL is set only when
            // supportedAction() reports less than FULL, and in the FULL case the default
            // compatibility is left as is.
            if (capabilities != null) {
                request.options.compatibility = capabilities
            } else if (request.supportedAction() != ClientCompatibility.FULL) {
                request.options.compatibility = ClientCompatibility.PARTIAL
            }

            request.process()

        }
    }

    @JvmStatic
    fun launchRenbezaSample(
        client: Client,
        locale: Locale? = null,
        action: String? = null
    ) : Boolean {
        val l = client.log
        // The foreground state is captured before the launch so that onSuccess can print it beside
        // the state after launch.
        val resumed = if (client.clientManager.resumed) "resumed" else "in background"

        val handler = object : LaunchRenbeza {

            // The optional action string is passed on through the handler's action property; null
            // leaves it unset.
            override val action: String? = action

            // A false result is still a success callback; it is logged as a launch that did not
            // happen, not as a failure.
            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                val resumedAfter= if (client.clientManager.resumed) "resumed" else "in background"
                if (result) {
                    l(
                        "Launched Renbeza app with %s locale, pos app %s (was %s): %s",
                        request.options.appLocale ?: "unknown",
                        resumedAfter,
                        resumed,
                        descriptor
                    )
                } else {
                    l(
                        "Could not launch Renbeza app, pos app %s (was %s): %s",
                        resumedAfter,
                        resumed,
                        descriptor
                    )
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for launch: %s"
                    else ->
                        "Could not process launch: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

        }

        // Launch always uses request code 1001, whatever the caller passes.
        return client.configManager.requestFor(handler, 1001) { request ->
            l("Got request id for launch: (%s, %d) -> %s", request.id, request.requestCode, handler)
            val options = request.options
            options.appLocale = locale
            // posData returns the options, which lets the two sample entries be chained; they are
            // attached before process().
            options
                .posData("pos-key1", 42)
                .posData("pos-key2", false)
            request.process()
        }

    }

    @JvmStatic
    fun loginAtRenbezaSample(
        client: Client,
        force: Boolean = false,
        locale: Locale? = null,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        val handler = object : LoginAtRenbeza, RequestHandler {

            // force comes straight from the parameter, which defaults to false here, while the
            // LoginRenbeza samples default it to true.
            override val force: Boolean = force
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            // result true means a new login happened and false means a session already existed;
            // the app id is passed to saveAppId in both cases.
            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                val appId= descriptor.appId
                saveAppId(appId)
                if (result) {
                    l("Renbeza login: %s -> %s", appId, descriptor)
                } else {
                    l("Renbeza already logged in: %s -> %s", appId, descriptor)
                }
            }

            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // As in configureAtRenbezaSample, code 200 with no request is treated as
                // LoginAtRenbeza not being fully supported, and the reported support entry is
                // included in the message.
                val message = when {
                    request == null ->
                        if (failure.code != 200) {
                            "Could not get request id for login: %s"
                        } else {
                            val support = client.clientManager.capabilities?.supportedActions?.get(LoginAtRenbeza::class.java)
                            "LoginAtRenbeza not fully supported: $support"
                        }
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            // saveAppId only logs the id; it stands for whatever persistence a POS app would use.
            fun saveAppId(appId: String?) {
                l("SAVE RENBEZA APP ID: %s", appId)
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->

            l("Got request id for login: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)

            request.options.appLocale = locale

            request.process()

        }
    }

    @JvmStatic
    fun unlockRenbezaSample(
        client: Client,
        credentials: RenbezaCredentials,
        password: CharArray,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        // This handler does not implement RequestHandler, so it gets no processing updates or
        // onFinal.
        val handler = object : LoginRenbeza {

            override fun onSuccess(request: Request, result: Boolean) {
                l("Renbeza login and unlocked: %s", request.capabilities.descriptor)
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for unlock: %s"
                    else ->
                        "Could not process unlock: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                // Readiness is read when credentials are requested, so the locked check reflects
                // Renbeza's state at that moment.
                val readiness = request.capabilities.readiness
                val phrase = if (readiness.locked) "is locked" else "is not locked"
                l("Renbeza %s, credentials state: %s", phrase, state)
                // The password is added to the credentials only when Renbeza is locked; when
                // unlocked, the credentials are passed unchanged.
                callback(
                    request,
                    if (readiness.locked) credentials.plus(password) else credentials
                ) // NOTE: unlock Renbeza, if locked
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for unlock: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    @JvmStatic
    fun loginRenbezaSdkEncryptionSample(
        client: Client,
        username: CharArray,
        password: CharArray,
        force: Boolean = true,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        val handler = object : LoginRenbeza {

            // force defaults to true in this sample, so a login is attempted even if a session may
            // already exist.
            override val force: Boolean = force

            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                if (result) {
                    l("Renbeza login: %s", descriptor)
                } else {
                    l("Renbeza already logged in: %s", descriptor)
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for login: %s"
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                // Username and password go to usernamePasswordOf without the key, unlike the POS
                // app encryption sample, which also passes it.
                callback(
                    request,
                    usernamePasswordOf(username, password)
                )
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for login: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    @JvmStatic
    fun loginRenbezaPosAppEncryptionSample(
        client: Client,
        username: CharArray,
        password: CharArray,
        force: Boolean = true,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        val handler = object : LoginRenbeza {

            override val force: Boolean = force

            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                if (result) {
                    l("Renbeza login: %s", descriptor)
                } else {
                    l("Renbeza already logged in: %s", descriptor)
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for login: %s"
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                // The RenbezaKey given to onCredentials is passed in with the credentials, so they
                // are built with that key in the POS app.
                callback(
                    request,
                    usernamePasswordOf(
                        username, password, key
                    )
                )
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for login: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    @JvmStatic
    fun loginRenbezaPosServerSideEncryptionSample(
        client: Client,
        username: CharArray,
        password: CharArray,
        force: Boolean = true,
        requestCode: Long? = 1234
    ) : Boolean {
        val l = client.log

        // name and encrypted are shared between the two handlers: the key request's onSuccess
        // writes them, and the login handler's onCredentials reads them.
        var name: String? = null
        var encrypted: ByteArray? = null

        // This login handler is not sent until the key request succeeds, so onCredentials sees the
        // values written by that success.
        val log= object : LoginRenbeza {

            override val force: Boolean = force

            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                if (result) {
                    l("Renbeza login: %s", descriptor)
                } else {
                    l("Renbeza already logged in: %s", descriptor)
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for login: %s"
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                // The encrypted password and key name stand in for the plain password; the
                // username is still passed as given.
                callback(
                    request,
                    usernamePasswordOf(
                        username,
                        encrypted,
                        name
                    )
                )
            }

        }

        // The first request fetches a PASSWORD-type key, and only its onSuccess starts the login,
        // so a failed key request means no login is attempted.
        val request = object : GetRenbezaKey {

            override val type: RenbezaKeyTypes = RenbezaKeyTypes.PASSWORD

            override fun onSuccess(request: Request, result: RenbezaKey) {

                name = result.name
                // The password is encrypted with the fetched key; the login request started just
                // after this reads the result.
                encrypted = result.encrypt(password)

                // login with the encrypted password once the key is known
                client.configManager.requestFor(log, request.requestCode) { r -> r.process() }

            }

        }

        // The Boolean returned comes from starting the key request only, not from the login
        // chained after it.
        return client.configManager.requestFor(request, requestCode) { r -> r.process() }
    }

    @JvmStatic
    fun loginRenbezaSample(
        client: Client,
        credentials: RenbezaCredentials,
        force: Boolean = true,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        // Copies of the username and password are taken before the request, because onFinal
        // clobbers the credentials themselves. The copies keep their sizes for the log, and
        // onFinal then wipes them too.
        val pin = if ((credentials is UsernamePassword)) credentials.username?.copyOf() else null
        val password = if ((credentials is UsernamePassword)) credentials.password?.password?.copyOf() else null

        val handler = object : LoginRenbeza, RequestHandler {

            override val force: Boolean = force
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Boolean) {
                val capabilities= request.capabilities
                val readiness= capabilities.readiness
                val descriptor= capabilities.descriptor
                val appId= descriptor.appId
                // The app id is passed to saveAppId whether the result was a new login or an
                // existing one.
                saveAppId(appId)
                l("Renbeza %s to app with app id: %s -> (authenticated, readiness) = (%s, %s) -> Renbeza app: %s", if (result) "login" else "already logged in", appId, readiness.authenticated, readiness, descriptor)
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for login: %s"
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                val readiness= request.capabilities.readiness
                val phrase= if (readiness.locked) "is locked" else "is not locked"
                l("Renbeza %s, credentials state: %s", phrase, state)
                // The caller's credentials are passed as they are, whatever the state or lock
                // status.
                callback(request, credentials)
            }

            fun saveAppId(appId: String?) {
                l("SAVE RENBEZA APP ID: %s", appId)
            }

            override fun onFinal(client: Manager<*>, requestCode: Long?, request: Request?, result: Any?) {

                (client as ConfigManager).clobber(credentials)

                // Only the lengths of the copied values are logged, so their content is not
                // written to the log.
                l("Original credentials:  (username, password) = (%s chars, %s digits)", pin?.size, password?.size)
                pin?.fill('\u0000')
                password?.fill(0)

                // The local shadows the captured credentials, and the logs after it show the
                // clobbered state; %<s prints the previous argument again, so each value appears
                // twice.
                val credentials= credentials
                val username= (credentials as? UsernamePassword)?.username
                val password= (credentials as? UsernamePassword)?.password?.password
                l("Clobbered credentials: (username, password) = (%#s=%<s, %#s=%<s)", username, password)

                // RequestHandler's final handling runs last, after the credentials and the local
                // copies have been cleared.
                super<RequestHandler>.onFinal(client, requestCode, request, result)
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for login: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    /**
     * [loginRenbezaSample] with [timeout] as its request code, as in the transaction samples.
     */
    @JvmStatic
    fun loginRenbezaSample(client: Client, credentials: RenbezaCredentials, timeout: Long?): Boolean =
        loginRenbezaSample(client, credentials, requestCode = timeout)

    @JvmStatic
    fun wrongLoginRenbezaSample(
        client: Client,
        credentials: RenbezaCredentials,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        // The empty username and password act as deliberately bad credentials for this
        // failure-path sample.
        val wrong = usernamePasswordOf(charArrayOf(), charArrayOf())

        val handler = object : LoginRenbeza, RequestHandler {

            // force is fixed at true, so the login with bad credentials is attempted even if
            // Renbeza is already logged in.
            override val force: Boolean = true
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            override fun onSuccess(request: Request, result: Boolean) {
                val descriptor= request.capabilities.descriptor
                if (result) {
                    l("Renbeza login: %s -> %s", credentials, descriptor)
                } else {
                    l("Renbeza already logged in: %s", descriptor)
                }
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                val message = when {
                    request == null ->
                        "Could not get request id for login: %s"
                    else ->
                        "Could not process login: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

            override fun onCredentials(
                request: Request,
                state: LoginRenbeza.State,
                key: RenbezaKey,
                callback: Action.Callback<RenbezaCredentials>
            ) {
                val readiness= request.capabilities.readiness
                val phrase= if (readiness.locked) "is locked" else "is not locked"
                l("Renbeza %s, credentials state: %s", phrase, state)

                // The empty credentials are sent only in the ENTER_CREDENTIALS state; every other
                // state gets the real credentials. This drives a login that starts with a rejected
                // attempt.
                callback(
                    request,
                    if (state == LoginRenbeza.State.ENTER_CREDENTIALS) wrong else credentials
                )
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for login: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    @JvmStatic
    fun releaseRenbezaSample(
        client: Client,
        requestCode: Long? = null
    ) : Boolean {
        val l = client.log

        val handler = object : ReleaseRenbeza, RequestHandler {

            override val processingUpdates: Boolean = true

            // terminal and store hold the configuration from before the release, so onSuccess can
            // show it beside the new state.
            var terminal: String? = null
            var store: Store? = null

            // onRequest records the current terminal's configId and store before the release runs;
            // both stay null if no terminal is configured.
            override fun onRequest(request: Request) {
                val currentTerminal= request.capabilities.terminal
                terminal= currentTerminal?.configId
                store= currentTerminal?.store
            }

            override fun onProcessing(request: Request, id: String) {
                l(
                    "Request %s ~%d ms ago in Renbeza: %s -> POS app resumed: %s",
                    id, request.sinceLastUpdate(), request, client.clientManager.resumed
                )
            }

            // On success the new Capabilities are the result, and they are logged against the
            // values recorded before the release.
            override fun onSuccess(request: Request, result: Capabilities) {
                l("Released Renbeza: %s = (store: %s (was %s), terminal: %s (was %s)) -> readiness: %s", result, result.store, store, result.terminal, terminal, result.readiness)
            }

            override fun onFailure(
                client: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                // Codes 200 and 2950 are checked before the request null test, so "not supported"
                // and "nothing to release" win even when no request id was obtained.
                val message = when {
                    failure.code == 200 ->
                        "ReleaseRenbeza not supported: %s"
                    failure.code == 2950 ->
                        "Renbeza app is not configured, nothing to release: %s"
                    request == null ->
                        "Could not get request id for release Renbeza: %s"
                    else ->
                        "Could not release Renbeza: $request"
                }

                l(failure.asFailureException(request), message, failure)
            }

        }

        return client.configManager.requestFor(handler, requestCode) { request ->
            l("Got request id for release: (%s, %s) -> %s", request.id, requestCode ?: "no code", handler)
            request.process()
        }
    }

    /**
     * Runs [loginAtRenbezaSample] as a [SampleRunner] sample.
     */
    @JvmStatic
    fun loginSample(client: Client, requestCode: Long, previous: Any?): Boolean? =
        loginAtRenbezaSample(client, requestCode = requestCode)

    /**
     * Runs [configureAtRenbezaSample] as a [SampleRunner] sample.
     */
    @JvmStatic
    fun configSample(client: Client, requestCode: Long, previous: Any?): Boolean? =
        configureAtRenbezaSample(client, requestCode = requestCode)

}
