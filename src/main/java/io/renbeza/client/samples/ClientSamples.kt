/*
 * Builds integrators and client options, gets or creates Renbeza clients from them, picks a target
 * app on the device, and logs descriptors, capabilities and readiness. Most public samples build
 * an Integrator (by default from createIntegratorForRenbezaIoAppSample), wrap it in ClientOptions
 * and pass those to Renbeza.newClient, clientOrNew, clientWithOptionsOrNew or clientForTarget. The
 * target samples pass in two lambdas. The first matches discovered targets to integrators by
 * target and answers the delegate with options or null. The second logs the resulting client, the
 * failure, or neither. Several samples chain asynchronous callbacks, so each step starts only from
 * the callback of the step before it.
 */
package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ClientHandler
import io.renbeza.client.ClientManager
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.FailureHandler
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Readiness
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaOnTargetApps
import io.renbeza.client.RenbezaOnTargets
import io.renbeza.client.RenbezaOnTargetsCallback
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.byTargets
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.clientHandlerOf
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.component3
import io.renbeza.client.component4
import io.renbeza.client.component5
import io.renbeza.client.component6
import io.renbeza.client.component7
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.LoginRenbezaOnCredentials
import io.renbeza.client.defaultCurrency
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.domain.builder
import io.renbeza.client.failureHandlerOf
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.StatsOptions
import io.renbeza.client.newHandler
import io.renbeza.client.readiness
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.toJson
import io.renbeza.client.toRenbezaTargets
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Samples showing how to create, configure and use a Renbeza [Client].
 * @see SampleRunner
 */
internal object ClientSamples {

    //---------------------------------------------------------------------------------
    // Client creation options
    //---------------------------------------------------------------------------------

    /**
     * Creates sample client options with the given [context], a Renbeza [integrator]
     * and an optional [handler].
     */
    @JvmStatic
    fun createClientOptionsSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample(),
        handler: Handler? = null
    ): ClientOptions {
        // Context and integrator are positional and the handler is forwarded unchanged, null
        // included. Logging is fixed at Log.DEBUG for every options object built here, whichever
        // integrator is given.
        return ClientOptions(
            context,
            integrator,
            handler = handler,
            logOptions = LogOptions(Log.DEBUG)
        )
    }

    /**
     * Creates a sample client which uses [createClientOptionsSample].
     *
     * @see createClientOptionsSample
     */
    @JvmStatic
    fun createClientSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample(),
        handler: Handler? = null
    ): Client {
        // Building the options through createClientOptionsSample keeps this method and the options
        // sample on the same defaults for integrator, handler and log level.
        val options = createClientOptionsSample(context, integrator, handler)
        // Each call asks Renbeza.newClient for a client from these options, unlike
        // getOrCreateClientSample, which may hand back a client that already exists.
        return Renbeza.newClient(options)
    }

    /**
     * Gets the existing client or creates a new client with options provided by
     * [createClientOptionsSample] if no client has been created yet.
     *
     * @see io.renbeza.client.Renbeza.clientOrNew
     * @see getClientSample
     */
    @JvmStatic
    fun getOrCreateClientSample(
        context: Context,
        integrator: Integrator? = null,
        handler: Handler? = null
    ): Client {
        // The options are built inside a lambda, so the integrator and options are created only if
        // clientOrNew actually invokes the factory.
        return Renbeza.clientOrNew {
            // The integrator parameter is nullable here rather than defaulted, and the elvis
            // applies the same Renbeza.io integrator that the other creators use by default.
            createClientOptionsSample(context, integrator ?: createIntegratorForRenbezaIoAppSample(), handler)
        }
    }

    /**
     * Gets the existing client or null if no client has been created yet.
     *
     * @see io.renbeza.client.Renbeza.clientOrNull
     * @see getOrCreateClientSample
     */
    @JvmStatic
    fun getClientOrNullSample(): Client? {
        // clientOrNull is declared to return a nullable Client, so every later use of the result
        // must handle the null case.
        val client = Renbeza.clientOrNull()
        // The safe calls skip logging when there is no client, and the null is then returned to
        // the caller unchanged.
        client?.log?.log("Client: %s", client)
        return client
    }

    /**
     * Gets the existing client.
     *
     * @see io.renbeza.client.Renbeza.client
     */
    @JvmStatic
    fun getClientSample(): Client {
        // Renbeza.client() is declared to return a non-null Client, so the result is logged and
        // returned without a null check.
        val client = Renbeza.client()
        client.log("Client: %s", client)
        return client
    }

    /**
     * Creates a new client from a copy of the given [client]'s options with the given [integrator],
     * if any, and with [ClientOptions.resumed] inverted.
     */
    @JvmStatic
    fun clientWithOptionsSample(client: Client, integrator: Integrator? = null): Client {

        // The current options are read once and copied field by field, so the new client differs
        // from the old one only in the integrator, when one is given, and in resumed.
        val currentOptions = client.clientOptions
        // The expression resumed != true turns true into false, and both false and null into true.
        // For example, options whose resumed is null give a new client with resumed set to true,
        // and calling this twice gives false.
        val options = ClientOptions(
            currentOptions.application,
            integrator ?: currentOptions.integrator,
            currentOptions.activityToResume,
            currentOptions.handler,
            currentOptions.logOptions,
            currentOptions.failureHandler,
            currentOptions.requestHandler,
            currentOptions.clientHandler,
            currentOptions.stickiness,
            resumed = currentOptions.resumed != true,
            resumedDeadline = currentOptions.resumedDeadline,
            switchBackTimeout = currentOptions.switchBackTimeout,
            statsOptions = currentOptions.statsOptions,
            threadNaming = currentOptions.threadNaming
        )

        // The new client is made through the old client's manager rather than through Renbeza. The
        // log line below calls the old client defunct, so callers should keep using the returned
        // client from here on.
        val newClient = client.clientManager.withOptions(options)
        newClient.log("New client with options: %s -> %s, old defunct client: %s", newClient, options, client)

        return newClient
    }

    /**
     * Explicitly disposes the current client.
     *
     * @see io.renbeza.client.ClientManager.dispose
     */
    @JvmStatic
    fun disposeClientSample() {
        // No client is passed in, so this disposes whichever client Renbeza.client() returns at
        // the time of the call.
        Renbeza.client().clientManager.dispose()
    }

    /**
     * Logs the Renbeza target apps discovered on the device in prioritized order, and whether
     * each of them is the currently connected app.
     */
    @JvmStatic
    fun renbezaTargetAppsSample(client: Client) {

        // The logger and manager are captured before the asynchronous targets call, and its
        // callback uses them.
        val log = client.log
        val manager = client.clientManager
        // The callback gets the discovered apps or a failure. Failure is checked first, and when
        // both are null nothing is logged.
        manager.targets { apps: Set<RenbezaTargetApp>?, failure: Failure? ->

            if (failure != null) {
                log("Could not discover Renbeza target apps on device: %s", failure)
            } else if (apps != null) {

                //obtain the current descriptor just to be able to output whether an app is connected
                val currentDescriptor = manager.capabilities?.descriptor

                // The count covers every discovered app, including ones that may not be able to
                // connect, as the word potentially in the message says.
                log("Discovered %d prioritized and *potentially* connectible Renbeza target apps on device:", apps.size)
                // withIndex keeps the set's iteration order, which carries the priority, so the
                // first app in the set is logged as priority 1.
                apps.withIndex().forEach {
                    val priority = it.index + 1
                    val descriptor = it.value

                    // An app is marked connected when its name equals the appPackage of the
                    // current descriptor. With no capabilities yet, the descriptor is null and
                    // every app logs false.
                    log(
                        "- Priority %d: (package name, target, connected) = (%s, %s, %s)",
                        priority,
                        descriptor.name,
                        descriptor.target,
                        currentDescriptor?.appPackage == descriptor.name
                    )
                }
            }
        }
    }

    /**
     * Logs the Renbeza targets discovered on the device in prioritized order, and whether
     * each of them is the currently connected app.
     *
     * @see renbezaTargetAppsSample
     */
    @JvmStatic
    fun renbezaTargetsSample(client: Client) {

        val log = client.log
        val manager = client.clientManager
        // Discovery works the same way as in renbezaTargetAppsSample. The difference is that the
        // apps are turned into a name-to-target mapping before logging.
        manager.targets { apps: Set<RenbezaTargetApp>?, failure: Failure? ->

            if (failure != null) {
                log("Could not discover Renbeza targets on device: %s", failure)
            } else if (apps != null) {

                //obtain the current descriptor just to be able to output whether an app is connected
                val currentDescriptor = manager.capabilities?.descriptor

                // apps.size is the number of discovered apps. The mapping built below may hold
                // fewer entries if two apps share a name.
                log("Discovered %d prioritized and *potentially* connectible Renbeza targets on device:", apps.size)

                //build a name to target mapping
                val targets = toRenbezaTargets(apps)

                // toList turns the mapping into name and target pairs so they can be destructured,
                // and index plus one gives the priority, starting at 1.
                targets.toList().withIndex().forEach {
                    val priority = it.index + 1
                    val (appName, target) = it.value

                    // Connected is decided by matching the app name against the current
                    // descriptor's appPackage, the same test the app-level sample uses.
                    log(
                        "- Priority %d: (package name, target, connected) = (%s, %s, %s)",
                        priority,
                        appName,
                        target,
                        currentDescriptor?.appPackage == appName
                    )
                }
            }
        }
    }

    /**
     * Creates a client for the first of the given [targetApps] found on the device, for which
     * an [Integrator] exists in the given [integrators].
     */
    @Suppress("unused")
    @JvmStatic
    fun createClientForTargetAppSample(
        context: Context,
        integrators: Set<Integrator>,
        vararg targetApps: RenbezaTargetApp
    ) {
        // resolveTargetAppOptions is wrapped in a RenbezaOnTargetApps lambda that captures
        // integrators, and the spread operator forwards the vararg target apps unchanged.
        createClientForTargetAppDelegateSample(context, { context2, targetApps2, delegate ->
            resolveTargetAppOptions(integrators, context2, targetApps2, delegate)
        }, targetApps = *targetApps)
    }

    /**
     * See [createClientForTargetAppSample]
     */
    @JvmStatic
    fun createClientForTargetAppDelegateSample(
        context: Context,
        onTargetOptions: RenbezaOnTargetApps,
        vararg targetApps: RenbezaTargetApp
    ) {
        // The vararg is copied to a list once, so clientForTarget and the logging callback see the
        // same preferred apps in the same order.
        val targetAppsList = targetApps.toList()
        Log.i("renbeza-test", "Renbeza apps to target in order: $targetAppsList")
        // clientForTarget receives the preferred apps, the resolver that supplies options through
        // its delegate, and a completion callback that gets a client or a failure.
        Renbeza.clientForTarget(context, targetAppsList, onTargetOptions) { client, failure ->
            logTargetAppClient(targetAppsList, client, failure)
        }
    }

    /**
     * See [createClientForTargetAppSample]
     */
    private fun logTargetAppClient(
        targetAppsList: List<RenbezaTargetApp>,
        client: Client?,
        failure: Failure?
    ) {
        // Failure is tested before client, so a call with both set is logged as a failure. When
        // both are null, the resolver passed no options to its delegate.
        when {
            // asFailureException turns the failure into a throwable, so Log.i also prints its
            // stack trace.
            failure != null ->
                Log.i(
                    "renbeza-test", "Could not create client: $failure ($targetAppsList)",
                    failure.asFailureException()
                )

            // The chosen integrator's target is read back from the new client's options, which
            // shows which discovered target won.
            client != null ->
                Log.i(
                    "renbeza-test",
                    "Created client for target app: ${client.clientOptions.integrator.target} -> $client ($targetAppsList)"
                )

            else ->
                Log.i("renbeza-test", "No client options provided by 'onTargets' ($targetAppsList)")
        }
    }

    /**
     * See [createClientForTargetAppSample]
     *
     * Finds the first Renbeza target app in the discovered order, for which an [Integrator]
     * exists in the given [integrators].
     */
    private fun resolveTargetAppOptions(
        integrators: Set<Integrator>,
        context: Context,
        targetApps: Set<RenbezaTargetApp>,
        delegate: RenbezaOnTargetsCallback
    ) {
        // Every discovered app is logged before matching, including apps that no integrator
        // covers.
        targetApps.forEach {
            Log.i("renbeza-test", "Discovered Renbeza target app on device: ${it.app} = $it")
        }

        //index the integrators by target, so only the target apps need to be iterated
        val targetIntegrators = integrators.associateBy(Integrator::target)

        // associateBy above keeps the last integrator for a repeated target, so of two integrators
        // with the same target, the later one in set order is used. byTargets then supplies the
        // targets in discovery order.
        val targetsByName = byTargets(targetApps)

        //follow the targets order and use the first target with a known integrator
        for ((target, _) in targetsByName) {
            // Looking each target up in the index takes one pass over the discovered targets,
            // whatever the number of integrators.
            val integrator = targetIntegrators[target]
            if (integrator != null) {
                val options = ClientOptions(context, integrator)
                // The first target with an integrator gets plain ClientOptions built from the
                // context and that integrator, and the delegate is given them.
                delegate.invoke(options)
                // Returning at once keeps the null fallback below from invoking the delegate a
                // second time.
                return
            }
        }

        //no integrator found for any of the on-device Renbeza targets
        delegate.invoke(null)
    }

    /**
     * See [createClientForTargetSample]
     */
    @Suppress("unused")
    @JvmStatic
    fun createClientForTargetDelegateSample(
        context: Context,
        onTargetOptions: RenbezaOnTargets
    ) {
        // logRenbezaIoClient is passed as a function reference to serve as the completion callback
        // for the Renbeza.io target lookup.
        Renbeza.clientForTarget(
            context, onTargetOptions,
            ClientSamples::logRenbezaIoClient
        )
    }

    /**
     * See [createClientForTargetSample]
     */
    private fun logRenbezaIoClient(client: Client?, failure: Failure?) {
        // As in the other loggers, a failure wins over a client, and neither being set means the
        // resolver returned no options.
        when {
            failure != null ->
                Log.i("renbeza-test", "Could not create Renbeza.io client: $failure", failure.asFailureException())

            client != null ->
                Log.i(
                    "renbeza-test",
                    "Created client for Renbeza.io target: ${client.clientOptions.integrator.target} -> $client"
                )

            else ->
                Log.i("renbeza-test", "No client options provided by 'onTargets'")
        }
    }

    /**
     * See [createClientForTargetSample]
     *
     * Finds the first Renbeza target in the discovered order, for which an [Integrator]
     * exists in the given [integrators].
     */
    private fun resolveRenbezaIoOptions(
        integrators: Set<Integrator>,
        context: Context,
        targets: Map<String, RenbezaTarget>,
        delegate: RenbezaOnTargetsCallback
    ) {
        // Here targets is a map, and each entry's value is logged as the discovered target.
        targets.forEach {
            Log.i("renbeza-test", "Discovered Renbeza.io target app on device: ${it.value}")
        }

        //index the integrators by target, so only the targets need to be iterated
        val targetIntegrators = integrators.associateBy(Integrator::target)

        // byTargets is given the map and orders it for the loop below. Only the target keys are
        // used, and the values are ignored.
        val targetsByName = byTargets(targets)

        //follow the targets order and use the first target with a known integrator
        var options: ClientOptions? = null
        // Unlike resolveTargetAppOptions, this loop stores the match and breaks, so the delegate
        // is called exactly once after the loop, with null when nothing matched.
        for ((target, _) in targetsByName) {
            val integrator = targetIntegrators[target]
            if (integrator != null) {
                // The options hold only context and integrator, so every other option takes the
                // ClientOptions defaults.
                options = ClientOptions(
                    context,
                    integrator
                )
                break
            }
        }

        //null if no integrator was found for any of the on-device Renbeza targets
        delegate.invoke(options)
    }

    /**
     * Creates a client for a white-label app with the given [whiteLabel], for which an
     * [Integrator] exists in the given [integrators].
     *
     * See [createClientForWhiteLabelAppDelegateSample] for more info.
     */
    @JvmStatic
    fun createClientForWhiteLabelAppSample(
        context: Context,
        integrators: Set<Integrator>,
        whiteLabel: String
    ) {
        // The lambda captures whiteLabel and integrators. The same whiteLabel is also passed to
        // the delegate sample, which gives it to clientForTarget and uses it in the logs.
        createClientForWhiteLabelAppDelegateSample(
            context,
            { internalContext: Context, targetApps: Set<RenbezaTargetApp>, delegate: RenbezaOnTargetsCallback ->
                resolveWhiteLabelOptions(
                    whiteLabel,
                    integrators,
                    internalContext,
                    targetApps,
                    delegate
                )
            },
            whiteLabel
        )
    }

    /**
     * See [createClientForWhiteLabelAppSample]
     */
    @JvmStatic
    fun createClientForWhiteLabelAppDelegateSample(
        context: Context,
        onTargetOptions: RenbezaOnTargetApps,
        whiteLabel: String
    ) {
        // The label is logged before discovery starts, so the log shows which white-label apps
        // were requested even if discovery fails.
        Log.i("renbeza-test", "White-label Renbeza apps to target: $whiteLabel")
        // This clientForTarget overload takes the white-label string instead of a list of target
        // apps, and it reports through the same client-or-failure callback shape.
        Renbeza.clientForTarget(
            context,
            whiteLabel,
            onTargetOptions
        ) { client: Client?, failure: Failure? ->
            logWhiteLabelClient(whiteLabel, client, failure)
        }
    }

    /**
     * See [createClientForWhiteLabelAppSample]
     */
    private fun logWhiteLabelClient(
        whiteLabel: String,
        client: Client?,
        failure: Failure?
    ) {
        // The same three outcomes as the other loggers are checked, failure first, and whiteLabel
        // is added to each message.
        when {
            failure != null ->
                Log.i(
                    "renbeza-test", "Could not create client: $failure ($whiteLabel)",
                    failure.asFailureException()
                )

            client != null ->
                Log.i(
                    "renbeza-test",
                    "Created client for white-label app: ${client.clientOptions.integrator.target} -> $client ($whiteLabel)"
                )

            else -> Log.i("renbeza-test", "No client options provided by 'onTargets' ($whiteLabel)")
        }
    }

    /**
     * See [createClientForWhiteLabelAppSample]
     */
    private fun resolveWhiteLabelOptions(
        whiteLabel: String,
        integrators: Set<Integrator>,
        context: Context,
        targetApps: Set<RenbezaTargetApp>,
        delegate: RenbezaOnTargetsCallback
    ) {
        // Each discovered app is logged with the white-label name, so the log shows what discovery
        // returned for that label.
        targetApps.forEach {
            Log.i("renbeza-test", "Discovered Renbeza white-label $whiteLabel app on device: ${it.app} = $it")
        }

        val targetIntegrators = integrators.associateBy(Integrator::target)
        // Integrators are indexed by target and discovered targets are ordered, as in
        // resolveTargetAppOptions, so the first discovered target with an integrator wins.
        val targetsByName = byTargets(targetApps)

        for ((target, _) in targetsByName) {
            // A matching integrator is rebuilt through its builder with its label set to
            // whiteLabel, so the options carry the label even if the stored integrator had none.
            // With no match the safe-call chain yields null and the loop goes on.
            val integrator = targetIntegrators[target]?.builder()?.label(whiteLabel)?.build()
            if (integrator != null) {
                // Returning right after the delegate call ensures the delegate is invoked once,
                // with the labelled integrator's options.
                delegate.invoke(ClientOptions(context, integrator))
                return
            }
        }

        // Reached only when no discovered target had an integrator, and the null tells the caller
        // there are no options.
        delegate.invoke(null)
    }

    /**
     * Creates a client for the first Renbeza.io target found on the device, for which
     * an [Integrator] exists in the given [integrators].
     */
    @Suppress("unused")
    @JvmStatic
    fun createClientForTargetSample(
        context: Context,
        integrators: Set<Integrator>
    ) {
        // The resolver lambda forwards to resolveRenbezaIoOptions with the captured integrators,
        // and createClientForTargetDelegateSample supplies the completion logging.
        createClientForTargetDelegateSample(
            context,
            { internalContext, targets, delegate ->
                resolveRenbezaIoOptions(
                    integrators,
                    internalContext,
                    targets,
                    delegate
                )
            }
        )
    }

    //---------------------------------------------------------------------------------
    // Integrator samples
    //---------------------------------------------------------------------------------

    /**
     * Creates a sample [Integrator] for a Renbeza.io app. A [posAppId] of `"null"` means no POS app id.
     */
    @JvmStatic
    fun createIntegratorForRenbezaIoAppSample(
        integratorId: String = "Spay-YourIntegratorId",
        secret: CharArray? = null,
        merchant: String = "TheMerchantName",
        posAppId: Any? = "pos_app_id",
        target: RenbezaTarget? = null
    ): Integrator {
        // A null secret becomes an empty char array, so Integrator always receives a non-null
        // secret.
        val secretOrEmpty = secret ?: charArrayOf()
        // A posAppId equal to the string "null" is mapped to a real null, and any other value,
        // including values that are not strings, is passed on as is.
        val environment = IntegratorEnvironment.KotlinEnvironment(
            "kotlin-samples",
            if (posAppId == "null") null else posAppId
        )
        // Target is forwarded even when null, and no label is given, unlike the white-label
        // variant.
        return Integrator(integratorId, merchant, secretOrEmpty, environment, target)
    }

    /**
     * Creates a sample [Integrator] for a white-label app with the given [label].
     */
    @JvmStatic
    fun createIntegratorForWhiteLabelAppSample(
        integratorId: String = "Spay-YourIntegratorId",
        merchant: String = "TheMerchantName",
        secret: CharArray? = null,
        posAppId: Any? = "pos_app_id",
        label: String,
        target: RenbezaTarget? = null
    ): Integrator {
        // The secret and environment are handled the same way as in
        // createIntegratorForRenbezaIoAppSample. The only difference is the required label.
        val secretOrEmpty = secret ?: charArrayOf()
        val environment = IntegratorEnvironment.KotlinEnvironment(
            "kotlin-samples",
            if (posAppId == "null") null else posAppId
        )
        // label is passed by name because it follows target in the Integrator parameters used
        // here.
        return Integrator(integratorId, merchant, secretOrEmpty, environment, target, label = label)
    }

    /**
     * @see createIntegratorForRenbezaIoAppSample
     */
    @JvmStatic
    fun createIntegratorSample(
        integratorId: String = "Spay-YourIntegratorId",
        secret: CharArray? = null,
        merchant: String = "TheMerchantName",
        posAppId: Any? = "pos_app_id",
        target: RenbezaTarget? = null
    ): Integrator {
        // Arguments are forwarded in the same order, so this alias yields the same integrator as
        // createIntegratorForRenbezaIoAppSample.
        return createIntegratorForRenbezaIoAppSample(integratorId, secret, merchant, posAppId, target)
    }

    /**
     * Same as [createIntegratorForRenbezaIoAppSample], but using [Integrator.Builder].
     */
    @JvmStatic
    fun createIntegratorWithBuilderForRenbezaIoAppSample(
        integratorId: String = "Spay-YourIntegratorId",
        secret: CharArray? = null,
        merchant: String = "TheMerchantName",
        posAppId: Any? = "pos_app_id",
        target: RenbezaTarget? = null
    ): Integrator {
        // Each builder step corresponds to one constructor argument of
        // createIntegratorForRenbezaIoAppSample, including the empty-array secret and the "null"
        // string mapping for posAppId.
        return Integrator.Builder()
            .id(integratorId, merchant)
            .secret(secret ?: charArrayOf())
            .kotlinEnvironment("kotlin-samples", if (posAppId == "null") null else posAppId)
            .target(target)
            .build()
    }

    /**
     * Creates a sample [Integrator] for the given third party [targetApps] using [Integrator.Builder].
     */
    @JvmStatic
    fun createIntegratorWithBuilderForThirdPartyAppSample(
        integratorId: String = "Spay-YourIntegratorId",
        merchant: String = "TheMerchantName",
        secret: CharArray? = null,
        posAppId: Any? = "pos_app_id",
        target: RenbezaTarget? = null,
        vararg targetApps: RenbezaTargetApp
    ): Integrator {
        // The secret goes to the builder as given, null included, while the other builder samples
        // swap a null secret for an empty array. targetApp receives the vararg as a list.
        return Integrator.Builder()
            .id(integratorId, merchant)
            .secret(secret)
            .kotlinEnvironment("kotlin-samples", if (posAppId == "null") null else posAppId)
            .targetApp(targetApps.asList())
            .target(target)
            .build()
    }

    /**
     * Same as [createIntegratorForWhiteLabelAppSample], but using [Integrator.Builder].
     */
    @JvmStatic
    fun createIntegratorWithBuilderForWhiteLabelAppSample(
        integratorId: String = "Spay-YourIntegratorId",
        secret: CharArray? = null,
        merchant: String = "TheMerchantName",
        posAppId: Any? = "pos_app_id",
        label: String,
        target: RenbezaTarget? = null
    ): Integrator {
        // label is set on the builder before the environment. Otherwise this matches the
        // Renbeza.io builder sample.
        return Integrator.Builder()
            .id(integratorId, merchant)
            .secret(secret ?: charArrayOf())
            .label(label)
            .kotlinEnvironment("kotlin-samples", if (posAppId == "null") null else posAppId)
            .target(target)
            .build()
    }

    //---------------------------------------------------------------------------------
    // Request creation options
    //---------------------------------------------------------------------------------

    /**
     * Builds sample client options with [ClientOptions.Builder].
     */
    @JvmStatic
    fun buildClientOptionsSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample(),
        handler: Handler? = null
    ): ClientOptions {

        // Logging uses DEBUG with JSON output. statsOptions receives 4 and 2 positionally and a
        // named timeout of 10000L, and compatibility is set to ClientCompatibility.FULL.
        return ClientOptions.Builder()
            .context(context)
            .integrator(integrator)
            .handler(handler)
            .logOptions(Log.DEBUG, OutputTypes.JSON)
            .statsOptions(4, 2, timeout = 10000L)
            .compatibility(ClientCompatibility.FULL)
            .build()
    }

    /**
     * Creates a client whose [ClientHandler] logs connection changes, and which connects,
     * reconnects and disconnects [attempts] times.
     */
    @JvmStatic
    fun clientOptionsCreateClientHandlerSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample(),
        attempts: Int = 2,
        callback: CallerCallback<Capabilities>? = null
    ): Client {
        // The client handler ignores callbacks once the client's manager is disposed, so a client
        // from an earlier round does not log after disposal.
        val options = ClientOptions(
            context,
            integrator,
            logOptions = LogOptions(Log.INFO),
            clientHandler = clientHandlerOf { client: Client, capabilities: Capabilities?, failure: Failure? ->
                if (!client.clientManager.disposed) {
                    // Which of capabilities and failure are set decides the case. Capabilities
                    // alone means connected, and both mean a lost connection. A lost connection
                    // whose message starts with "POS app disconnect #" is logged without its
                    // error, because that message comes from the explicit disconnect below.
                    if (capabilities != null && failure == null) {
                        client.log("POS app connected: %s", capabilities.descriptor)
                    } else if (capabilities != null && failure != null) {
                        //explicit disconnects are logged without the error
                        client.log(
                            if (failure.message?.startsWith("POS app disconnect #") != true) failure.error else null,
                            "POS app disconnected: %s -> %s",
                            capabilities.descriptor, failure
                        )
                    } else {
                        // This branch also catches the case where neither capabilities nor failure
                        // is set, so failure is read with safe calls.
                        client.log.err(failure?.error, "POS app cannot connect: %s", failure)
                    }
                }
            }
        )

        // The options are built eagerly but handed over through a lambda, because clientOrNew
        // takes a factory rather than options.
        val client = Renbeza.clientOrNew { options }

        // attempts counts down across recursive calls, and zero or less skips all explicit
        // connects.
        if (attempts > 0) {
            // The first connect's callback reports to the caller's callback and, only on success,
            // starts a second connect, giving connect, reconnect and disconnect for each attempt.
            val connected = CallerCallback<Capabilities> { capabilities, failure ->
                client.log("POS app connected callback #%d.1: %s -> (%s, %s)", attempts, failure == null, capabilities, failure)
                callback?.invoke(capabilities, failure)

                if (failure == null) {
                    val reconnected = CallerCallback<Capabilities> { capabilities2, failure2 ->
                        client.log("POS app connected callback #%d.2: %s -> (%s, %s)", attempts, failure2 == null, capabilities2, failure2)
                        callback?.invoke(capabilities2, failure2)

                        // An explicit disconnect happens only after a successful reconnect. A
                        // failed reconnect stops the chain for this and any later attempts.
                        if (failure2 == null) {
                            client.log("POS app explicitly disconnecting: #%d", attempts)
                            // The reason text starts with "POS app disconnect #", which is the
                            // prefix the client handler checks to log this disconnect without an
                            // error.
                            client.clientManager.disconnect("POS app disconnect #$attempts")

                            if (attempts > 1) {
                                // The recursion starts inside the reconnect callback. With
                                // attempts = 2 the order is connect 2.1, connect 2.2, disconnect
                                // 2, then connect 1.1, connect 1.2 and disconnect 1, and it stops
                                // because 1 is not greater than 1.
                                clientOptionsCreateClientHandlerSample(context, integrator, attempts - 1, callback)
                            }
                        }
                    }
                    client.log("Connect attempt #%d.2", attempts)
                    // The reconnect uses the same manager again, straight from inside the first
                    // connect's success callback.
                    client.clientManager.connect(reconnected)
                }
            }
            client.log("Connect attempt #%d.1", attempts)
            // The outer connect is issued last, after all the nested callbacks above have been
            // defined.
            client.clientManager.connect(connected)
        } else {
            client.log("Client not explicitly connected: %s", client)
        }

        // Only this call's client is returned, and the clients from the recursive calls are
        // dropped.
        return client
    }

    /**
     * Creates a client with a [FailureHandler] that logs and suppresses unhandled failures.
     */
    @JvmStatic
    fun clientOptionsCreateFailureHandlerSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {
        // failureHandlerOf adapts the function reference into a FailureHandler for the new
        // client's options.
        return Renbeza.newClient(
            ClientOptions(
                context,
                integrator,
                failureHandler = failureHandlerOf(ClientSamples::logSuppressedFailure)
            )
        )
    }

    private fun logSuppressedFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // When the failure has no request, "no request" is logged instead, and the request,
        // possibly null, is passed into the exception built for the log.
        manager.log(failure.asFailureException(request), "Suppressing unhandled failure: %s -> %s", failure, request ?: "no request")
    }

    /**
     * Creates a client whose callbacks are run by a handler backed by the given [executor].
     */
    @JvmStatic
    fun clientOptionsExecutorHandlerSample(
        context: Context,
        executor: Executor = Executors.newFixedThreadPool(3),
        interceptDeadlocks: Boolean = true,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {

        // The anonymous ClientOptions subclass overrides logOptions and handler instead of passing
        // them to the constructor, and clientWithOptionsOrNew receives it.
        val newClient = Renbeza.clientWithOptionsOrNew(object : ClientOptions(
            context,
            integrator
        ) {

            override val logOptions: LogOptions = LogOptions(Log.DEBUG)

            // The handler comes from the executor and is named "pos-executor", and
            // interceptDeadlocks is passed through unchanged.
            override val handler: Handler = executor.newHandler("pos-executor", interceptDeadlocks)
        })

        val log = newClient.log
        // One object is both the loyalty transaction and its request handler, so the callbacks
        // below belong to this single request.
        val loyalty = object : LoyaltyTransaction, RequestHandler {
            // The amount is 256 in the currency that defaultCurrency returns from the current
            // capabilities, with "" as its second argument. Capabilities may still be null at this
            // point.
            override val amount: Amount =
                amountOf(256L, defaultCurrency(newClient.clientManager.capabilities, ""))

            // With processingUpdates set to true, onProcessing below logs the thread of each
            // processing update it receives.
            override val processingUpdates: Boolean = true

            override fun onProcessing(request: Request, message: String?) {
                log("'onProcessing' callback on thread: %s -> %s", Thread.currentThread().name, newClient.clientOptions.handler)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("'onSuccess' callback on thread: %s -> %s", Thread.currentThread().name, newClient.clientOptions.handler)
            }

            override fun onAmount(
                request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                callback: Action.Callback<Amount>
            ) {
                log("'onAmount' callback on thread: %s -> %s", Thread.currentThread().name, newClient.clientOptions.handler)

                // Every loyalty token is answered with the same fixed amount, and the token itself
                // is not kept.
                callback.invoke(request, amount)
            }

            override fun onFailure(
                manager: Manager<*>,
                request: Request?,
                failure: Failure
            ) {
                log("'onFailure' callback on thread: %s -> %s", Thread.currentThread().name, newClient.clientOptions.handler)
            }

            override fun onFinal(
                manager: Manager<*>,
                finalCode: Long?,
                request: Request?,
                arg: Any?
            ) {
                // Each callback logs its current thread next to the client's handler, which shows
                // whether the executor handler ran it.
                log("'onFinal' callback on thread: %s -> %s", Thread.currentThread().name, newClient.clientOptions.handler)

                //output the stats of the processed request
                manager.processed(request?.id)?.let { processed ->
                    val logStats = { stats: Any? -> log("Stats: %s", stats) }
                    // waitStats, execStats and respStats are logged one by one. If processed
                    // returns null for this request id, nothing is logged.
                    logStats(processed.waitStats)
                    logStats(processed.execStats)
                    logStats(processed.respStats)
                }

                // The client is disposed when the request ends, so the client this sample returns
                // is disposed once the loyalty request finishes.
                newClient.clientManager.dispose()
            }
        }

        // requestFor hands the new request to the lambda, and the request starts only when process
        // is called on it.
        newClient.transactionManager.requestFor(loyalty) {
            processRequestWithLogger(log, newClient, it)
        }

        return newClient
    }

    /**
     * Logs the thread that runs the requestFor callback before starting the request, so the log
     * shows where requests get processed.
     */
    private fun processRequestWithLogger(log: Logger, client: Client, request: Request) {
        log("'requestFor' callback on thread: %s -> %s", Thread.currentThread().name, client.clientOptions.handler)
        request.process()
    }

    /**
     * Creates a client with the given [FailureHandler].
     */
    @JvmStatic
    fun clientOptionsFailureHandlerSample(
        context: Context,
        handler: FailureHandler,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {
        // The caller's failure handler is installed directly, with DEBUG logging and no other
        // overrides.
        return Renbeza.newClient(
            ClientOptions(
                context,
                integrator,
                logOptions = LogOptions(Log.DEBUG),
                failureHandler = handler
            )
        )
    }

    /**
     * Creates a client using the given [handler], or a new "pos-handler" handler if none is given.
     */
    @JvmStatic
    fun clientOptionsHandlerSample(
        context: Context,
        handler: Handler? = null,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {
        // The overridden handler is set when the options object is constructed, so at most one
        // "pos-handler" handler is created per call.
        return Renbeza.newClient(
            object : ClientOptions(
                context,
                integrator
            ) {
                override val handler: Handler =
                    handler ?: newHandler("pos-handler")
            }
        )
    }

    /**
     * Creates new client with sample logging options
     */
    @JvmStatic
    fun clientOptionsLogSample(
        context: Context,
        level: Int,
        outputType: OutputType<*>? = null,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {

        // outputType may be null, in which case LogOptions decides the output form.
        val logOptions = LogOptions(level, outputType)

        val newClient = Renbeza.newClient(
            ClientOptions(
                context,
                integrator,
                logOptions = logOptions
            )
        )

        newClient.log("Created client: %s", newClient)

        // plus("my_tag") yields a logger that adds the "my_tag" tag, and it is used below for both
        // a normal line and an error line.
        val taggedLog = newClient.log.plus("my_tag")
        taggedLog("Logger logging with intermediate tag: %s", "my_tag")

        val e = Exception("some exception")
        // The exception is both the logged throwable and a format argument, so its text shows in
        // the message as well as in the trace.
        taggedLog.err(e, "An error happened: %s", e)

        return newClient
    }

    /**
     * Note the handler, which implements [RequestHandler], [FailureHandler] and [ClientHandler].
     */
    @JvmStatic
    fun clientOptionsMultipleHandlerSample(
        context: Context,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {

        // One object implements the request, failure and client handler interfaces, but it is
        // passed to ClientOptions only as requestHandler.
        val handler = object : RequestHandler, FailureHandler, ClientHandler {

            override fun onConnect(
                client: Client, capabilities: Capabilities?,
                failure: Failure?
            ) {
                // Nothing is logged once the client's manager is disposed, as in the handler
                // sample above.
                if (!client.clientManager.disposed) {
                    when {
                        // Capabilities without a failure means connected, both together mean
                        // disconnected, and any other combination means connecting failed.
                        capabilities != null && failure == null -> {
                            client.log("POS app connected: %s", capabilities.descriptor)
                        }
                        capabilities != null && failure != null -> {
                            client.log(failure.error, "POS app disconnected: %s -> %s", capabilities.descriptor, failure)
                        }
                        else -> {
                            // This branch includes the case where failure is null, so
                            // failure.error is read with a safe call.
                            client.log.err(failure?.error, "POS app cannot connect: %s", failure)
                        }
                    }
                }
            }

            override fun onRequest(request: Request) {
                // requestCode may be null, and "no code" is logged in its place.
                request.log("Request obtained: %s = %s -> %s", request.requestCode ?: "no code", request, request.getManager())
            }

            override fun onRequestOptions(request: Request, options: RequestOptions) {
                request.log("Request options: %s = %s -> %s", request.requestCode ?: "no code", options, request.getManager())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The failure's error is logged as the throwable, next to the request code or "no
                // code" when there is no request.
                manager.log(failure.error, "Action failure: %s = %s -> %s", request?.requestCode ?: "no code", failure, manager)
            }

            override fun onDispose(client: Client, discardedRequests: List<Request>) {
                // Lists the requests the client dropped on disposal, which are the pending ones
                // passed to onDispose.
                client.log("Client disposed: %s -> discarded pending requests: %s", client, discardedRequests)
            }
        }

        return Renbeza.newClient(
            ClientOptions(
                context,
                integrator,
                requestHandler = handler
            )
        )
    }

    /**
     * Checks on which threads callbacks are invoked, when requests are made from different
     * looper handlers and from a plain thread.
     */
    @JvmStatic
    fun clientOptionsMyLooperHandlerSample(
        context: Context,
        statsOptions: StatsOptions? = null,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ) {
        //each handler has its own looper thread
        val specialLooperHandler1 = newHandler("thread1")
        // Each of these handlers runs on its own looper thread, named after its argument, and the
        // cases below compare callback threads against them.
        val specialLooperHandler2 = newHandler("thread2")
        val defaultLooperHandler = newHandler("thread-default")

        // Both helpers return null for null input, so the ?: in the checks falls back from handler
        // text to thread text.
        val handlerStr = { handler: Handler? -> handler?.toString() }
        val threadStr = { thread: Thread? -> thread?.name }

        // The client's handler is derived from defaultLooperHandler. That is why case 4, which
        // requests from a thread without a looper, expects its callbacks on the default looper's
        // thread.
        val client = Renbeza.clientWithOptionsOrNew(
            object : ClientOptions(
                context,
                integrator
            ) {

                // statsOptions may be null, and it is passed to the client unchanged.
                override val statsOptions: StatsOptions? = statsOptions

                override val logOptions: LogOptions =
                    LogOptions(Log.VERBOSE)

                // newHandler on defaultLooperHandler gives the "pos-looper" handler, and the
                // checks compare against defaultLooperHandler's looper thread.
                override val handler: Handler =
                    defaultLooperHandler.newHandler("pos-looper")
            }
        )

        // The tagged logger prefixes every case line with the sample name.
        val log = client.log.plus("clientOptionsMyLooperHandlerSample")

        /**
         * Logs whether the current thread is the looper thread of the given [handler].
         *
         *  @param number the number of the case
         *  @param action the action which was made from [origin]
         *  @param origin the [Handler] or [Thread] the action was made from
         *  @param callback the callback being invoked
         *  @param handler the handler the callback is expected to be invoked on
         */
        val checkThread = { number: Int, action: String, origin: Any?, callback: String, handler: Handler ->
            val currentThread = Thread.currentThread()
            val originHandler = origin as? Handler
            val originThread = origin as? Thread

            if (currentThread == handler.looper.thread) {
                // A callback running on the expected handler's looper thread is logged as normal.
                // origin is cast to Handler or Thread so whichever it is gets printed.
                log(
                    "Case %d: '%s' was on <%s>, '%s' invoked on <%s>",
                    number, action,
                    handlerStr(originHandler) ?: threadStr(originThread),
                    callback, threadStr(currentThread)
                )
            } else {
                // A callback on any other thread goes to log.err with a null throwable, and the
                // message also names the expected handler.
                log.err(
                    null,
                    "Case %d: '%s' was on <%s>, '%s' unexpectedly invoked on <%s> - <%s>",
                    number, action,
                    handlerStr(originHandler) ?: threadStr(originThread),
                    callback, handlerStr(handler), threadStr(currentThread)
                )
            }
        }

        //case 4: requests made from a plain thread without a looper
        var thread3: Thread? = null
        // thread3 is a var declared before it is assigned, so the lambdas inside can refer to it
        // as the origin and case 3 can start it. It is created here but not started.
        thread3 = Thread(
            {
                // Case 4 uses an amount of 1024 so that its request can be told apart from cases 2
                // and 3, which use 256 and 512.
                val batches = object : LoyaltyTransaction, RequestHandler {
                    override val amount: Amount =
                        amountOf(1024L, defaultCurrency(client.clientManager.capabilities, ""))

                    override fun onAmount(
                        request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                        callback: Action.Callback<Amount>
                    ) {
                        // Case 4 expects onAmount on the default looper, because thread3 has no
                        // looper of its own.
                        checkThread(4, "requestFor", thread3, "onAmount", defaultLooperHandler)
                        callback.invoke(request, amount)
                    }

                    override fun onSuccess(request: Request, result: Transaction) {}

                    override fun onFinal(manager: Manager<*>, finalCode: Long?, request: Request?, arg: Any?) {
                        checkThread(4, "requestFor", thread3, "onFinal", defaultLooperHandler)
                    }
                }

                // requestFor is called from thread3, yet the request callback is expected on the
                // default looper thread.
                client.transactionManager.requestFor(batches) { request ->
                    checkThread(4, "requestFor", thread3, "request callback", defaultLooperHandler)
                    request.process()
                }
            }, "thread3"
        )

        //case 3: request made from handler2, processed from handler1
        val case3 = Runnable {
            // Case 3's amount is 512, computed from the capabilities held when the runnable runs.
            val loyalty = object : LoyaltyTransaction, RequestHandler {
                override val amount: Amount =
                    amountOf(512L, defaultCurrency(client.clientManager.capabilities, ""))

                override fun onAmount(
                    request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                    callback: Action.Callback<Amount>
                ) {
                    // onAmount is expected on handler2, where requestFor was called, even though
                    // processing is posted from handler1.
                    checkThread(3, "requestFor", specialLooperHandler2, "onAmount", specialLooperHandler2)
                    callback.invoke(request, amount)
                }

                override fun onSuccess(request: Request, result: Transaction) {}

                override fun onFinal(manager: Manager<*>, finalCode: Long?, request: Request?, arg: Any?) {
                    checkThread(3, "requestFor", specialLooperHandler2, "onFinal", specialLooperHandler2)
                    // Starting thread3 from case 3's onFinal makes case 4 run only after case 3
                    // ends. The safe call is needed because thread3 is a nullable var.
                    thread3?.start()
                }
            }

            client.transactionManager.requestFor(loyalty) { request ->
                checkThread(3, "requestFor", specialLooperHandler2, "request callback", specialLooperHandler2)
                // The request is made on handler2 but process is posted to handler1, while the
                // checks still expect the later callbacks on handler2's thread.
                specialLooperHandler1.post { request.process() }
            }
        }

        //case 2: request made from handler1
        val case2 = Runnable {
            // Case 2 requests and processes on handler1, giving the baseline where both steps
            // share one looper.
            val transactions = object : LoyaltyTransaction, RequestHandler {
                override val amount: Amount =
                    amountOf(256L, defaultCurrency(client.clientManager.capabilities, ""))

                override fun onAmount(
                    request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                    callback: Action.Callback<Amount>
                ) {
                    checkThread(2, "requestFor", specialLooperHandler1, "onAmount", specialLooperHandler1)
                    callback.invoke(request, amount)
                }

                override fun onSuccess(request: Request, result: Transaction) {}

                override fun onFinal(manager: Manager<*>, finalCode: Long?, request: Request?, arg: Any?) {
                    // Case 2's onFinal posts case 3 to handler2, so case 3 starts only after case
                    // 2 finishes.
                    checkThread(2, "requestFor", specialLooperHandler1, "onFinal", specialLooperHandler1)
                    specialLooperHandler2.post(case3)
                }
            }

            client.transactionManager.requestFor(transactions) { request ->
                checkThread(2, "requestFor", specialLooperHandler1, "request callback", specialLooperHandler1)
                // Processing starts right in the request callback, on handler1, with no repost.
                request.process()
            }
        }

        //case 1: connect from handler1
        val case1 = Runnable {
            // The connect result is ignored and case 2 is posted to handler1 either way, so a
            // failed connect still leads into the request cases.
            client.clientManager.connect { _, _ ->
                checkThread(1, "connect", specialLooperHandler1, "connect callback", specialLooperHandler1)
                specialLooperHandler1.post(case2)
            }
        }

        // Logs each handler with its looper thread, so the case lines can be matched to names, and
        // thread3 is shown as having no looper.
        log("<handler1>: <%s> = <%s>", handlerStr(specialLooperHandler1), threadStr(specialLooperHandler1.looper.thread))
        log("<handler2>: <%s> = <%s>", handlerStr(specialLooperHandler2), threadStr(specialLooperHandler2.looper.thread))
        log("<default>:  <%s> = <%s>", handlerStr(defaultLooperHandler), threadStr(defaultLooperHandler.looper.thread))
        log("<thread3>:  <%s> = <%s>", "no looper", threadStr(thread3))

        // Only case 1 is posted here. Cases 2, 3 and 4 follow from callbacks in the order 1, 2, 3,
        // 4.
        specialLooperHandler1.post(case1)
    }

    /**
     * Creates a client with sample stats options.
     *
     * @param statsOutputTypes to use with log output
     */
    @JvmStatic
    fun clientOptionsStatsOptionsSample(
        context: Context,
        interval: Int = 2,
        statsGroups: Collection<Int>? = null,
        statsOutputTypes: OutputType<*>? = null,
        integrator: Integrator = createIntegratorForRenbezaIoAppSample()
    ): Client {

        // A null statsGroups becomes the set of 100 and 110. A given collection is turned into a
        // set, which drops duplicates.
        val statsOptions = StatsOptions(
            interval,
            statsGroups?.toSet() ?: setOf(100, 110)
        )

        // Stats are logged at INFO with the given output types, which may be null.
        val newClient = Renbeza.newClient(
            ClientOptions(
                context,
                integrator,
                logOptions = LogOptions(Log.INFO, statsOutputTypes),
                statsOptions = statsOptions
            )
        )

        newClient.log("Created client: %s", newClient)

        return newClient
    }

    //---------------------------------------------------------------------------------
    // Manager samples
    //---------------------------------------------------------------------------------

    /**
     * Logs the descriptor of this app and, if connected, of the Renbeza app.
     */
    @JvmStatic
    fun clientDescriptorSample(client: Client) {

        val log = client.log
        val manager = client.clientManager
        // manager.descriptor describes this app and is read without a null check, while the
        // descriptor of the Renbeza app comes from capabilities.
        val currentDescriptor = manager.descriptor

        val capabilities = manager.capabilities
        // This descriptor is null until capabilities exist, and the second block of lines below
        // depends on it.
        val descriptor = capabilities?.descriptor

        log("Renbeza minimum version:    %s", manager.minSdkVersion)
        log("Renbeza AppSwitch:          %s", currentDescriptor.sdk)
        log("Renbeza AppSwitch name:     %s", currentDescriptor.sdkName)
        log("Renbeza AppSwitch version:  %s", currentDescriptor.sdkVersion)
        log("Renbeza AppSwitch >= 1.5.0: %s", currentDescriptor.sdkVersionAtLeast(1, 5, 0))
        log("App:                        %s", currentDescriptor.app)
        log("App id:                     %s", currentDescriptor.appId)
        log("App name:                   %s", currentDescriptor.appName)
        log("App package:                %s", currentDescriptor.appPackage)
        log("App version:                %s", currentDescriptor.appVersion)
        log("Origin:                     %s", currentDescriptor.origin)
        // toJson prints the whole local descriptor, which also covers fields the lines above do
        // not list.
        log("JSON representation:        %s", currentDescriptor.toJson())

        //only available once connected
        if (descriptor != null) {
            // Shown only when a remote descriptor exists, and merchant appears only here because
            // the local block has no such line.
            log("Renbeza merchant:           %s", descriptor.merchant)
            log("Renbeza sdk:                %s", descriptor.sdk)
            log("Renbeza sdk name:           %s", descriptor.sdkName)
            log("Renbeza sdk version:        %s", descriptor.sdkVersion)
            log("Renbeza app:                %s", descriptor.app)
            log("Renbeza app id:             %s", descriptor.appId)
            log("Renbeza app name:           %s", descriptor.appName)
            log("Renbeza app package:        %s", descriptor.appPackage)
            log("Renbeza app version:        %s", descriptor.appVersion)
            log("Renbeza SDK >= 1.8.0:       %s", descriptor.sdkVersionAtLeast(1, 8, 0))
            log("Origin:                     %s", descriptor.origin)
        }
    }

    /**
     * Logs the capabilities of the connected Renbeza app, including its terminal and
     * acquirer terminals.
     */
    @JvmStatic
    fun clientCapabilitiesSample(client: Client) {

        // Every read below goes through safe calls, so without capabilities each line logs null
        // instead of failing.
        val log = client.log
        val manager = client.clientManager
        val capabilities = manager.capabilities
        val readiness = capabilities?.readiness

        log("Renbeza descriptor:              %s", capabilities?.descriptor)
        log("Renbeza compatibility:           %s", capabilities?.compatibility)
        log("Renbeza ready:                   %s", readiness?.ready)
        log("Renbeza authenticated:           %s", readiness?.authenticated)
        log("Renbeza configured:              %s", readiness?.configured)
        log("Renbeza quarantined:             %s", readiness?.quarantined)
        log("Renbeza locked:                  %s", readiness?.locked)
        log("Privileges:                      %s", capabilities?.privileges)

        // Each supportedActions entry is turned into SimpleName=value and the list is sorted, so
        // the output order does not depend on map order.
        log(
            "Supported actions:               %s",
            capabilities?.supportedActions?.map {
                "${it.key.simpleName}=${it.value}"
            }?.sorted()
        )
        // contains answers per action class, and the compatibility lines below read the value
        // stored for the same classes, which is null when an action is absent.
        log("Supports local login:            %s", capabilities?.contains(LoginRenbeza::class.java))
        log("Supports local config:           %s", capabilities?.contains(ConfigureRenbeza::class.java))
        log("Supports payment:                %s", capabilities?.contains(PaymentTransaction::class.java))
        log(
            "Compatibility local login:       %s",
            capabilities?.supportedActions?.get(LoginRenbeza::class.java)
        )
        log(
            "Compatibility local config:      %s",
            capabilities?.supportedActions?.get(ConfigureRenbeza::class.java)
        )
        log(
            "Compatibility payment:           %s",
            capabilities?.supportedActions?.get(PaymentTransaction::class.java)
        )
        log(
            "Compatibility remote login:      %s",
            capabilities?.supportedActions?.get(LoginAtRenbeza::class.java)
        )
        log(
            "Compatibility remote config:     %s",
            capabilities?.supportedActions?.get(ConfigureAtRenbeza::class.java)
        )

        log("Supported locales:               %s", capabilities?.supportedLocales)
        log("Supported localised text ids:    %s", capabilities?.supportedLocalisedTextIds)
        log("Supported tipping variants:      %s", capabilities?.supportedTippingVariants)

        log("Supported schemes:               %s", capabilities?.supportedSchemes)
        // A null default scheme is logged as "none" rather than null.
        log("Default scheme:                  %s", capabilities?.defaultScheme ?: "none")

        val terminal = capabilities?.terminal
        // The terminal block is skipped entirely when there is no terminal, including when
        // capabilities are null.
        if (terminal != null) {
            log("Terminal config id:              %s", terminal.configId)
            log("Partner terminal id:             %s", terminal.partnerId)
            log("Terminal created:                %s", terminal.created)
            log("Terminal changed:                %s", terminal.changed)
            log("Terminal ready:                  %s", terminal.ready)
            log("Linked store:                    %s", terminal.store)
            log("Supported currencies:            %s", terminal.supportedCurrencies)
            log("Supported application ids:       %d = %s", terminal.supportedApplicationIds.size, terminal.supportedApplicationIds.values)
            log("Configured application ids:      %d = %s", terminal.configuredApplicationIds.size, terminal.configuredApplicationIds.values)

            //configured application ids which are not among the supported ones
            val unsupportedApplicationIds = terminal.configuredApplicationIds.values.filter {
                // A configured id counts as non-supported when its aid.aid is not a key of
                // supportedApplicationIds. For example, configured ids A and B with only A
                // supported give a count of 1.
                !terminal.supportedApplicationIds.containsKey(it.aid.aid)
            }
            log("Non-supported application ids:   %d = %s", unsupportedApplicationIds.size, unsupportedApplicationIds)

            // The derived flag of each policy picks the prefix Derived or Applied for its line.
            log("%s cancellation policy:     %s", if (terminal.cancellationPolicy.derived) "Derived" else "Applied", terminal.cancellationPolicy)
            log("%s loyalty policy:          %s", if (terminal.loyaltyPolicy.derived) "Derived" else "Applied", terminal.loyaltyPolicy)
            log("%s refund policy:           %s", if (terminal.refundPolicy.derived) "Derived" else "Applied", terminal.refundPolicy)
            log("Compatibility:                   %s", terminal.compatibility)
            log("Derived:                         %s", terminal.derived)

            // forEachIndexed walks the terminal's acquirer terminals, and index + 1 numbers them
            // from 1.
            terminal.forEachIndexed { index, acquirerTerminal ->
                log("Acquirer terminal #%d", index + 1)
                log("- Processor:                     %s", acquirerTerminal.processor)
                log("- Terminal id:                   %s", acquirerTerminal.terminalId)
                log("- Acquirer terminal id:          %s", acquirerTerminal.acquirerTerminalId)
                log("- Acquirer store id:             %s", acquirerTerminal.acquirerStoreId)
                log("- Supported application ids:     %d = %s", acquirerTerminal.supportedApplicationIds.size, acquirerTerminal.supportedApplicationIds.values)
                log("- Configured application ids:    %d = %s", acquirerTerminal.configuredApplicationIds.size, acquirerTerminal.configuredApplicationIds.values)
                val acquirerUnsupportedApplicationIds = acquirerTerminal.configuredApplicationIds.values.filter {
                    // The same configured-but-unsupported test as for the terminal, applied to
                    // each acquirer terminal's own maps.
                    !acquirerTerminal.supportedApplicationIds.containsKey(it.aid.aid)
                }
                log("- Non-supported application ids: %d = %s", acquirerUnsupportedApplicationIds.size, acquirerUnsupportedApplicationIds)
                log("- Cancellation policy:           %s", acquirerTerminal.cancellationPolicy)
                log("- Loyalty policy:                %s", acquirerTerminal.loyaltyPolicy)
                log("- Refund policy:                 %s", acquirerTerminal.refundPolicy)
                log("- Compatibility:                 %s", acquirerTerminal.compatibility)
            }
        }

        // These helpers take the capabilities directly, possibly null, and are logged even when no
        // terminal exists.
        log("All card application ids:        %s", cardApplicationIds(capabilities))
        log("All card names:                  %s", cardNames(capabilities))
        log("All card schemes:                %s", cardSchemes(capabilities))
        log("Supported countries:             %s", supportedCountries(capabilities))
        log("Supported languages:             %s", supportedLanguages(capabilities))
    }

    //---------------------------------------------------------------------------------
    // Combined samples
    //---------------------------------------------------------------------------------

    /**
     * Runs login, configuration and further samples in sequence.
     */
    @JvmStatic
    fun loginConfigurePaymentSample(
        context: Context,
        integrator: Integrator,
        credentials: RenbezaCredentials? = null,
        loginType: String = "RANDOM",
        outputType: OutputType<*> = OutputTypes.JSON
    ): Client {

        //build the collection of samples to run
        val samples = SampleRunner.add(
            listOf<(Client, Long, Any?) -> Boolean?>(
                //1) Process a local login action
                ProcessLoginSamples::randomLoginSample,
                //2) login with credentials if not authenticated
                { client, action, capabilities ->
                    val loggedIn = (capabilities as? Capabilities)?.readiness?.authenticated ?: false
                    // capabilities arrives as Any?, so it is cast, and a failed cast or a missing
                    // readiness counts as not logged in. The action argument is passed on as the
                    // login timeout.
                    if (!loggedIn && credentials != null) {
                        ProcessConfigSamples.loginRenbezaSample(client, credentials, timeout = action)
                    } else null
                },
                //3) Do a local configuration action if not configured
                { client, time, _ ->
                    val configured = client.clientManager.capabilities?.readiness?.configured ?: false
                    // A missing readiness counts as not configured, and time is passed on as the
                    // request code of the configuration request.
                    if (!configured) {
                        ProcessConfigSamples.configureRenbezaSample(
                            client, requestCode = time
                        )
                    } else null
                },
                //4) Do a remote login
                ProcessConfigSamples::loginSample,
                //5) Do a remote configuration
                ProcessConfigSamples::configSample
            ), "loginConfigTransactionCancel"
        )

        // The runner is given context, integrator and output type, and it returns the client it
        // ran the samples on.
        return samples.run(context, integrator, outputType = outputType)
    }

    /**
     * Logs the client's readiness, after logging in with the given [credentials] and configuring
     * with the given [store] where needed, and passes it to [onReady].
     */
    @JvmStatic
    fun ensureClientReadySample(
        client: Client,
        credentials: LoginRenbezaOnCredentials? = null,
        store: ConfigureRenbezaOnStore? = null,
        configTimeout: Long? = 987,
        onReady: ((Readiness?) -> Unit)? = null
    ) {
        val log = client.log
        val manager = client.clientManager
        val configManager = client.configManager

        // This local function gives every path, direct or through a callback, the same logging and
        // the same single onReady call.
        fun emitReadiness(readiness: Readiness?) {
            log("Client readiness: %s", readiness)
            if (readiness != null) {
                // Destructuring uses the seven imported componentN functions, in this order.
                val (ready, authenticated, configured, quarantined, locked, created, compatibility) = readiness
                log(" - ready:         %s", ready)
                log(" - authenticated: %s", authenticated)
                log(" - configured:    %s", configured)
                log(" - quarantined:   %s", quarantined)
                log(" - locked:        %s", locked)
                // %tT prints created as a time of day, and %<tL reuses the same argument to add
                // milliseconds.
                log(" - created:       %tT.%<tL", created)
                log(" - terminal:      %s", compatibility)
            }
            onReady?.invoke(readiness)
        }

        // Readiness is fetched once, and ensureReadyStep decides from the result whether to log
        // in, configure or just emit.
        readiness(manager) { result, failure ->
            ensureReadyStep(::emitReadiness, credentials, configManager, configTimeout, store, manager, result, failure)
        }
    }

    /**
     * Logs in and configures as needed for the given [readiness], unless it is ready or
     * quarantined, and emits the resulting readiness.
     */
    private fun ensureReadyStep(
        emitReadiness: (Readiness?) -> Unit,
        credentials: LoginRenbezaOnCredentials?,
        configManager: ConfigManager,
        configTimeout: Long?,
        store: ConfigureRenbezaOnStore?,
        manager: ClientManager,
        readiness: Readiness?,
        failure: Failure?
    ) {
        // Only a readiness that is present and not ready leads to login or configuration. A ready
        // or null readiness falls through to the emit at the end.
        if (readiness != null && !readiness.ready) {
            // configure is a lambda so that it can run now with the given readiness or later from
            // the login callback with newer readiness. Its callback emits the manager's current
            // readiness and falls back to the one it was given.
            val configure = { current: Readiness ->
                ConfigureRenbeza.Caller.call(configManager, store, false, null, configTimeout) { _, _ ->
                    emitReadiness(manager.capabilities?.readiness ?: current)
                }
            }

            // A quarantined client is neither logged in nor configured, and its readiness is
            // emitted as is.
            if (!readiness.quarantined) {
                if (readiness.authenticated) {
                    // An already authenticated client skips login and goes straight to
                    // configuration.
                    configure(readiness)
                    return
                }
                if (credentials != null) {
                    // Login uses the same timeout as configuration, and its result is judged by
                    // the readiness read afresh from the manager.
                    LoginRenbeza.Caller.call(configManager, credentials, false, null, configTimeout) { _, loginFailure ->
                        val current = manager.capabilities?.readiness
                        // With no readiness after login, the readiness from before login is
                        // emitted.
                        if (current == null) {
                            emitReadiness(readiness)
                        } else if (loginFailure != null || current.configured) {
                            // A failed login, or a client that is already configured, is emitted
                            // without a configuration step.
                            emitReadiness(current)
                        } else {
                            // A successful login on a client that is not configured continues into
                            // configure with the new readiness.
                            configure(current)
                        }
                    }
                    // The return keeps the final emit below from running, so the login callback
                    // alone emits once.
                    return
                }
            }
        }

        // Reached when the readiness is ready, quarantined or null, or not authenticated and no
        // credentials were given. For example, authenticated false with null credentials emits the
        // input unchanged.
        emitReadiness(readiness)
    }
}
