/*
 * Sample routines that check a client's readiness and bring it to ready, show which threads client
 * callbacks run on when main-thread handler posts are mixed with coroutines, create a client for a
 * target, and list the discovered targets in priority order. Most samples launch a coroutine in
 * the caller's scope, which defaults to GlobalScope, and only log what happens.
 * ensureClientReadySample is the one suspend function, and it returns a result. Each non-delegate
 * creation sample builds a factory lambda that matches integrators by target and passes it to a
 * delegate sample. The delegate calls Renbeza.clientForTarget and logs the failure, the client, or
 * that no options were produced. Results throughout are split into value/failure pairs using
 * component1/component2.
 */
package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Readiness
import io.renbeza.client.Request
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaOnTargetApps
import io.renbeza.client.RenbezaOnTargets
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.byTargets
import io.renbeza.client.clientForTarget
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.defaultCurrency
import io.renbeza.client.readiness
import io.renbeza.client.targets
import io.renbeza.client.toRenbezaTargets
import io.renbeza.client.config.callCatching
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.LoginRenbezaOnCredentials
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.LoyaltyTransaction

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ClientSuspendSamples  {

    /**
     * Returns null when the readiness lookup fails. It returns the snapshot unchanged when the
     * client is ready or quarantined. Otherwise it logs in if the client is not authenticated,
     * then configures it if the snapshot says it is not configured. After login or configuration
     * it reports manager.capabilities?.readiness, falling back to the first snapshot.
     */
    suspend fun ensureClientReadySample(
        client: Client,
        credentials: LoginRenbezaOnCredentials,
        store: ConfigureRenbezaOnStore,
        configurationRequestId: Long? = 987L
    ) : Readiness? {
        val manager = client.clientManager
        val log = client.log

        // Ready or quarantined clients are returned as is, else log in if not authenticated
        // and configure if not configured.

        val (readiness, failure) = manager.readiness()

        // Log discrete fields to illustrate how to inspect them if needed.

        log("Client readiness: %s", readiness ?: failure)
        // Each field is read with ?. so that a failed lookup logs null for every field instead of
        // throwing.
        log(" - ready:         %s", readiness?.ready)
        log(" - authenticated: %s", readiness?.authenticated)
        log(" - configured:    %s", readiness?.configured)
        log(" - quarantined:   %s", readiness?.quarantined)
        log(" - locked:        %s", readiness?.locked)
        log(" - created:       %tT.%<tL", readiness?.created)

        // A null readiness means the lookup failed, and that failure was logged above. Ready and
        // quarantined clients need nothing more from this method.
        if (readiness == null || readiness.ready || readiness.quarantined) {
            return readiness
        }

        if (!readiness.authenticated) {
            // The login result value is discarded; only the failure decides whether to stop.
            // configurationRequestId is passed to both login and configure, and it may be null.
            val (_, loginFailure) = LoginRenbeza.callCatching(client, false, configurationRequestId, credentials)
            if (loginFailure != null) {
                // After a failed login, capabilities may already reflect a newer state. The
                // pre-login snapshot is used only when capabilities or its readiness is null.
                return manager.capabilities?.readiness ?: readiness
            }
        }

        // This check uses the snapshot taken before any login, so a successful login does not
        // change which branch runs here.
        if (readiness.configured) {
            return readiness
        }

        // Any configuration failure is ignored. The returned readiness is re-read afterwards, so a
        // failed configure shows up as configured being false.
        ConfigureRenbeza.callCatching(client, configurationRequestId, store)
        return manager.capabilities?.readiness ?: readiness
    }

    /**
     * A failed readiness lookup gives a null result, which is logged the same way as authenticated
     * being false. The same pattern is used for the configured and ready samples below.
     */
    fun clientAuthenticatedSample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            client.readiness().result.let {
                if (it != null && it.authenticated) {
                    client.log("Client is authenticated: %s", client)
                } else {
                    client.log("Client is *not* authenticated: %s", client)
                }
            }
        }
    }

    /**
     * Same pattern as clientAuthenticatedSample, but it tests the configured flag.
     */
    fun clientConfiguredSample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            client.readiness().result.let {
                if (it != null && it.configured) {
                    client.log("Client is configured: %s", client)
                } else {
                    client.log("Client is *not* configured: %s", client)
                }
            }
        }
    }

    /**
     * Same pattern again, testing ready, which the log treats as ready to process transactions.
     */
    fun clientReadySample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            client.readiness().result.let {
                if (it != null && it.ready) {
                    client.log("Client is ready to process transactions: %s", client)
                } else {
                    client.log("Client is *not* ready to process transactions: %s", client)
                }
            }
        }
    }

    fun clientConnectSample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            // The callback logs true only when connect reports no failure; the first callback
            // argument is ignored.
            client.clientManager.connect { _, failure ->
                client.log("Client connected: %s", failure == null)
            }
        }
    }

    /**
     * Demonstrates on which threads client callbacks are invoked when mixing the main thread
     * handler with coroutines launched in [scope]: case 1 connects on the main thread, case 2
     * runs in [scope] and case 3 requests a [LoyaltyTransaction] on the main thread.
     */
    fun clientOptionsCoroutineHandlerSample(
        context: Context,
        scope: CoroutineScope = GlobalScope,
        delegateContext : CoroutineDispatcher = Dispatchers.Default,
        integrator: Integrator = ClientSamples.createIntegratorSample()
    ) {

        // Create client with options.

        val options = { ClientOptions(context, integrator) }
        // The options are handed over as a lambda, not as a built ClientOptions instance.
        val client = Renbeza.clientWithOptionsOrNew(options)

        val log = client.log
        // A handler bound to the main looper, so every runnable posted through it below runs on
        // the main thread.
        val handler = Handler(Looper.getMainLooper())

        // Case 3: request a loyalty transaction.

        val startTransactionOnMainThread = Runnable {
            val loyalty = object : LoyaltyTransaction {
                // The amount is 256 in the currency returned by defaultCurrency("DKK") on the
                // client's capabilities. The same amount value is also returned from onAmount.
                override val amount: Amount = amountOf(256L, client.clientManager.capabilities.defaultCurrency("DKK"))

                // Each callback logs the scope, the dispatcher and the current thread name, so the
                // output shows where the client invoked it. The short-lived token is only logged
                // and never stored.
                override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
                    log(
                        "Case 3: invoked on '%s: %s=%s', onAmount: %s",
                        scope, delegateContext, Thread.currentThread().name, token
                    )
                    // The amount request is answered right away, with the same fixed amount.
                    callback.invoke(request, amount)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    log(
                        "Case 3: invoked on '%s: %s=%s', onFailure: %s",
                        scope, delegateContext, Thread.currentThread().name, failure
                    )
                }

                override fun onSuccess(request: Request, transaction: Transaction) {
                    log(
                        "Case 3: invoked on '%s: %s=%s', onSuccess: %s",
                        scope, delegateContext, Thread.currentThread().name, transaction
                    )
                }
            }

            // requestFor passes the created request to this lambda. Calling process() starts the
            // transaction, and its outcome then reaches onAmount, onSuccess or onFailure above.
            client.transactionManager.requestFor(loyalty) { request ->
                log(
                    "Case 3: invoked on '%s: %s=%s', request: %s",
                    scope, delegateContext, Thread.currentThread().name, request
                )
                request.process()
            }
        }

        // Case 2: run in scope, then start the transaction on the main thread.

        val startTransactionFromScope = Runnable {
            // The coroutine is launched in scope, not in delegateContext. delegateContext only
            // appears in the log text, so the logged thread name shows where scope itself
            // dispatches.
            scope.launch {
                val (readiness, failure) = client.readiness()
                log(
                    "Case 2: invoked on '%s: %s=%s', readiness: %s",
                    scope, delegateContext, Thread.currentThread().name, readiness ?: failure
                )
                // Posting hands control back to the main thread, so case 3 calls requestFor from
                // the main thread and not from the scope's thread.
                handler.post(startTransactionOnMainThread)
            }
        }

        // Case 1: connect on the main thread.

        handler.post {
            // The runnables are declared in reverse because each must exist before an earlier step
            // posts it. At run time the order is case 1, whose connect callback posts case 2,
            // which launches in scope, awaits readiness and posts case 3.
            client.clientManager.connect { _, e ->
                log(
                    "Case 1: invoked on '%s: %s=%s', connect: %s",
                    scope, delegateContext, Thread.currentThread().name, e == null
                )
                // Case 2 is posted whether or not connect succeeded; e == null is only logged.
                handler.post(startTransactionFromScope)
            }
        }
    }

    /**
     * Creates a client for the first Renbeza target app in [apps] for which [targetClients]
     * provides client options.
     */
    fun createClientForTargetAppDelegateSample(
        context: Context,
        targetClients: RenbezaOnTargetApps,
        scope: CoroutineScope = GlobalScope,
        vararg apps: RenbezaTargetApp
    ) {
        // The vararg order is kept in the list and logged as the order in which apps are targeted.
        val allowedTargetApps = apps.toList()
        Log.i("renbeza-test", "Renbeza apps to target in order: $allowedTargetApps")

        scope.launch {
            // The list of allowed apps and the factory both go to clientForTarget; the result is
            // split into a client and a failure.
            val (client, failure) = Renbeza.clientForTarget(context, allowedTargetApps, targetClients)

            // The failure is logged with its exception form as the throwable. When there is no
            // failure and no client, the factory supplied no options.
            if (failure != null) {
                Log.i("renbeza-test", "Could not create client: $failure ($allowedTargetApps)", failure.asFailureException())
            } else {
                Log.i(
                    "renbeza-test",
                    if (client != null) {
                        "Created client for target: ${client.clientOptions.integrator.target} -> $client ($allowedTargetApps)"
                    } else {
                        "No client options created by factory ($allowedTargetApps)"
                    }
                )
            }
        }
    }

    /**
     * Creates a client for the first target app in [apps] that matches the target of one of
     * the [integrators].
     */
    fun createClientForTargetAppSample(
        context: Context,
        integrators: Set<Integrator>,
        scope: CoroutineScope = GlobalScope,
        vararg apps: RenbezaTargetApp
    ) {
        // For each target from targetApps.byTargets() that matches an integrator, the factory
        // calls the callback with ClientOptions built for that integrator. It then always calls
        // callback(null). associateBy keeps the last integrator when two share a target.
        createClientForTargetAppDelegateSample(
            context,
            { targetContext, targetApps, callback ->
                val integratorsByTarget = integrators.associateBy { it.target }
                // Only the target half of each pair is used.
                for ((target, _) in targetApps.byTargets()) {
                    integratorsByTarget[target]?.let {
                        callback(ClientOptions(targetContext, it))
                    }
                }

                // `null` signals that all targets have been processed.

                callback(null)
            },
            scope,
            *apps
        )
    }

    /**
     * Creates a client for the first Renbeza target for which [targets] provides client options.
     */
    fun createClientForTargetDelegateSample(
        context: Context,
        targets: RenbezaOnTargets,
        scope: CoroutineScope = GlobalScope
    ) {
        scope.launch {
            // Same flow as the app-list variant, but without a list of allowed apps, so nothing is
            // appended to the log lines.
            val (client, failure) = Renbeza.clientForTarget(context, targets)

            if (failure != null) {
                Log.i("renbeza-test", "Could not create client: $failure", failure.asFailureException())
            } else if (client != null) {
                Log.i("renbeza-test", "Created client for target: ${client.clientOptions.integrator.target} -> $client")
            } else {
                Log.i("renbeza-test", "No client options created by factory")
            }
        }
    }

    /**
     * Creates a client for the first target that matches the target of one of the [integrators].
     */
    fun createClientForTargetSample(
        context: Context,
        integrators: Set<Integrator>,
        scope: CoroutineScope = GlobalScope
    ) {
        createClientForTargetDelegateSample(
            context,
            { targetContext, targets, callback ->
                val integratorsByTarget = integrators.associateBy { it.target }
                // Same matching as in createClientForTargetAppSample, but it iterates
                // targets.byTargets().
                for ((target, _) in targets.byTargets()) {
                    integratorsByTarget[target]?.let {
                        callback(ClientOptions(targetContext, it))
                    }
                }

                // `null` signals that all targets have been processed.

                callback(null)
            },
            scope
        )
    }

    /**
     * Creates a client for the white-label Renbeza app [whiteLabelAppName] with client options
     * provided by [targetClients].
     *
     * @see createClientForTargetAppDelegateSample
     */
    fun createClientForWhiteLabelAppDelegateSample(
        context: Context,
        targetClients: RenbezaOnTargetApps,
        scope: CoroutineScope = GlobalScope,
        whiteLabelAppName: String
    ) {
        Log.i("renbeza-test", "White-label Renbeza apps to target: $whiteLabelAppName")

        scope.launch {
            // The white-label app name is passed in place of a list of allowed apps, and the same
            // factory contract applies.
            val (client, failure) = Renbeza.clientForTarget(context, whiteLabelAppName, targetClients)

            if (failure != null) {
                Log.i("renbeza-test", "Could not create client: $failure ($whiteLabelAppName)", failure.asFailureException())

            } else if (client != null) {
                Log.i("renbeza-test", "Created client for white-label app: ${client.clientOptions.integrator
                    .target} -> $client ($whiteLabelAppName)")

            } else {
                Log.i("renbeza-test", "No client options created by factory ($whiteLabelAppName)")
            }
        }
    }

    /**
     * Creates a client for the white-label Renbeza app [whiteLabelAppName] using the integrator
     * in [targetClients] that matches its target.
     *
     * @see createClientForWhiteLabelAppDelegateSample
     * @see createClientForTargetAppSample
     */
    @Suppress("unused")
    fun createClientForWhiteLabelAppSample(
        context: Context,
        targetClients: Set<Integrator>,
        scope: CoroutineScope = GlobalScope,
        whiteLabelAppName: String,
    ) {
        // Named arguments are used because the factory lambda is given last, after
        // whiteLabelAppName.
        createClientForWhiteLabelAppDelegateSample(
            context = context,
            scope = scope,
            whiteLabelAppName = whiteLabelAppName,
            targetClients = { targetContext, targetApps, callback ->
                val integratorsByTarget = targetClients.associateBy { it.target }
                for ((target, _) in targetApps.byTargets()) {
                    // Only targets that have a matching integrator produce options; unmatched
                    // targets are skipped without a callback.
                    integratorsByTarget[target]?.let {
                        callback(ClientOptions(targetContext, it))
                    }
                }

                // `null` signals that all targets have been processed.

                callback(null)
            }
        )
    }

    fun renbezaTargetAppsSample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            val log = client.log
            val manager = client.clientManager
            // The failure branch runs first. A null list without a failure logs nothing at all.
            val (targetApps, failure) = manager.targets()

            if (failure != null) {
                log("Could not discover Renbeza targets on device: %s", failure)
            } else if (targetApps != null) {
                // Connected is shown as true only for the app whose name equals the descriptor's
                // appPackage. When capabilities or descriptor is null, the comparison is against
                // null, so every name that is not null shows false.
                val descriptor = manager.capabilities?.descriptor
                log("Discovered %d prioritized and *potentially* connectible Renbeza targets on device:", targetApps.size)

                // Priority numbers start at 1 and follow the order of iteration. For example,
                // three apps where the second is connected log priorities 1, 2 and 3, with true
                // only on 2.
                var priority = 1
                for (app in targetApps) {
                    log(
                        "- Priority %d: (package name, target, connected) = (%s, %s, %s)",
                        priority, app.name, app.target, descriptor?.appPackage == app.name
                    )
                    priority++
                }
            }
        }
    }

    /**
     * Same listing as renbezaTargetAppsSample, but the package name and target come from
     * destructuring the pairs returned by toRenbezaTargets.
     */
    fun renbezaTargetsSample(client: Client, scope: CoroutineScope = GlobalScope) {
        scope.launch {
            val log = client.log
            val manager = client.clientManager
            val (targetApps, failure) = manager.targets()

            if (failure != null) {
                log("Could not discover Renbeza targets on device: %s", failure)
            } else if (targetApps != null) {
                val descriptor = manager.capabilities?.descriptor
                log("Discovered %d prioritized and *potentially* connectible Renbeza targets on device:", targetApps.size)

                var priority = 1
                // toRenbezaTargets yields (package name, target) pairs in the same order as the
                // discovered apps.
                for ((packageName, target) in targetApps.toRenbezaTargets()) {
                    // The connected flag compares the pair's package name with the descriptor's
                    // appPackage, just as the app-based listing does.
                    log(
                        "- Priority %d: (package name, target, connected) = (%s, %s, %s)",
                        priority, packageName, target, descriptor?.appPackage == packageName
                    )
                    priority++
                }
            }
        }
    }
}
