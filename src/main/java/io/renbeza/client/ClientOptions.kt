/*
 * Carries the settings used to create a client and builds new instances from existing ones. The
 * statsOptions constructor argument is not stored and the base getter returns null, so copy and
 * Builder.build return anonymous subclasses whose override supplies the given stats options.
 * application is derived once from the passed context.
 */
package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.StatsOptions

open class ClientOptions(
    context: Context,
    val integrator: Integrator,
    open val activityToResume: ComponentName? = null,
    override val handler: Handler? = null,
    open val logOptions: LogOptions? = null,
    open val failureHandler: FailureHandler? = null,
    open val requestHandler: RequestHandler? = null,
    open val clientHandler: ClientHandler? = null,
    open val stickiness: ClientStickiness? = ClientStickiness.MEDIUM,
    open val compatibility: ClientCompatibility = ClientCompatibility.FULL,
    open val resumed: Boolean? = true,
    open val resumedDeadline: Long = 0,
    open val switchBackTimeout: Long? = null,
    statsOptions: StatsOptions? = null,
    open val threadNaming: String? = null,
) : Handled {

    /**
     * Every other setting takes its default, such as MEDIUM stickiness, FULL compatibility and
     * resumed true.
     */
    constructor(context: Context, integrator: Integrator) : this(context, integrator, activityToResume = null)

    /**
     * The context's applicationContext must be an Application, or this cast throws
     * ClassCastException.
     */
    val application: Application =
        context.applicationContext as Application

    /**
     * Handler defaults come from failureHandler(), requestHandler() and clientHandler(); resumed
     * and threadNaming are carried over unchanged.
     */
    fun copy(
        logOptions: LogOptions? = this.logOptions,
        compatibility: ClientCompatibility = this.compatibility,
        stickiness: ClientStickiness? = this.stickiness,
        handler: Handler? = this.handler,
        activityToResume: ComponentName? = this.activityToResume,
        failureHandler: FailureHandler? = failureHandler(),
        requestHandler: RequestHandler? = requestHandler(),
        clientHandler: ClientHandler? = clientHandler(),
        resumedDeadline: Long? = null,
        switchBackTimeout: Long? = null,
        statsOptions: StatsOptions? = this.statsOptions,
    ): ClientOptions {
        val resumed = this.resumed
        // The copy never has a compatibility ordered below PARTIAL, even if a lower one is passed.
        val minCompatibility = compatibility.coerceAtLeast(ClientCompatibility.PARTIAL)
        // A null deadline or timeout keeps the current value, so copy cannot clear an existing
        // switchBackTimeout.
        val deadline = resumedDeadline ?: this.resumedDeadline
        val timeout = switchBackTimeout ?: this.switchBackTimeout
        // Carried over so the copy reports the given stats options.
        val stats = statsOptions
        return object : ClientOptions(
            application,
            integrator,
            activityToResume,
            handler,
            logOptions,
            failureHandler,
            requestHandler,
            clientHandler,
            stickiness,
            minCompatibility,
            resumed,
            deadline,
            timeout,
            stats,
            threadNaming
        ) {
            override val statsOptions: StatsOptions? = stats
        }
    }

    /**
     * Only integrator, compatibility and stickiness are shown.
     */
    override fun toString(): String =
        "ClientOptions[$integrator; $compatibility; $stickiness]"

    /**
     * Returns null here; copy and build override it with the value they were given.
     */
    open val statsOptions: StatsOptions?
        get() = null

    /**
     * Builds client options step by step; context and integrator must be set.
     */
    class Builder {
        private var context: Context? = null
        private var integrator: Integrator? = null
        private var handler: Handler? = null
        private var logOptions: LogOptions? = null
        private var statsOptions: StatsOptions? = null
        private var compatibility: ClientCompatibility = ClientCompatibility.FULL

        fun context(context: Context) = apply { this.context = context }

        fun integrator(integrator: Integrator) = apply { this.integrator = integrator }

        fun handler(handler: Handler?) = apply { this.handler = handler }

        fun logOptions(logLevel: Int?, outputType: OutputType<*>?) = apply { logOptions = LogOptions(logLevel, outputType) }

        /**
         * Groups become a set, so repeated values collapse, e.g. 1, 1, 2 gives {1, 2}.
         */
        fun statsOptions(interval: Int, vararg groups: Int, timeout: Long? = null) =
            apply { statsOptions = StatsOptions(interval, groups.toSet(), timeout) }

        fun compatibility(compatibility: ClientCompatibility) = apply { this.compatibility = compatibility }

        /**
         * Throws IllegalStateException naming the missing field when context or integrator is
         * unset; settings the builder does not hold take constructor defaults.
         */
        fun build(): ClientOptions {
            // Inside the anonymous subclass the name statsOptions would resolve to its own
            // property, so the builder's value is read into a local first.
            val stats = statsOptions
            return object : ClientOptions(
                checkNotNull(context) { "context not set" },
                checkNotNull(integrator) { "integrator not set" },
                handler = handler,
                logOptions = logOptions,
                compatibility = compatibility
            ) {
                override val statsOptions: StatsOptions? = stats
            }
        }
    }

}
