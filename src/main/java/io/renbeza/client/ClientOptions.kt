package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.StatsOptions

/**
 * The passed context is only used to reach the Application, so no Activity is retained.
 */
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
) : Handled {

    /**
     * Java-friendly overload leaving every other option at its default.
     */
    constructor(context: Context, integrator: Integrator) : this(context, integrator, activityToResume = null)

    val application: Application =
        context.applicationContext as Application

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
        statsOptions: StatsOptions? = null,
    ): ClientOptions {
        val resumed = this.resumed
        // A copy never has less than PARTIAL compatibility, whatever was passed in.
        val minCompatibility = compatibility.coerceAtLeast(ClientCompatibility.PARTIAL)
        val deadline = resumedDeadline ?: this.resumedDeadline
        val timeout = switchBackTimeout ?: this.switchBackTimeout
        // Read but not carried over; the copy gets no stats options.
        this.statsOptions
        return ClientOptions(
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
            null
        )
    }

    override fun toString(): String =
        "ClientOptions[$integrator; $compatibility; $stickiness]"

    /**
     * The constructor's statsOptions is never stored; the base class always reports null unless
     * overridden.
     */
    open val statsOptions: StatsOptions?
        get() = null

}
