package io.renbeza.client

import android.content.Context
import android.os.Handler

import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.support.HandlerFactory
import io.renbeza.client.meta.support.OutcomeFactory

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Default name given to the handler thread when the caller supplies none.
 */
const val DEFAULT_COROUTINE_THREAD_NAME = "renbeza-coroutine-thread"

/**
 * Convenience method to create a new handler.
 */
@DelicateRenbezaApi
inline fun newHandler(
    context: CoroutineContext,
    dispatcher: CoroutineDispatcher,
    name: String = DEFAULT_COROUTINE_THREAD_NAME,
    daemon: Boolean = true
): Handler {
    // The thread defaults to a daemon, so it does not keep the process alive on its own.
    return HandlerFactory.newHandler(context, dispatcher, name, daemon)
}

/**
 * Convenience method to create a new handler.
 */
@DelicateRenbezaApi
fun newHandler(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    name: String = DEFAULT_COROUTINE_THREAD_NAME,
    daemon: Boolean = true
): Handler {
    // Only the scope's context is used, so this behaves exactly like the context overload for the
    // same dispatcher.
    return newHandler(scope.coroutineContext, dispatcher, name, daemon)
}

/**
 * Helper to abort an active job.
 *
 * @param result The result code.
 * @param message The result message.
 * @param onAbort The abort handler.
 * @return true if the job was active and has been cancelled.
 */
@DelicateRenbezaApi
fun Job.abort(
    result: Int,
    message: String? = null,
    onAbort: RequestHandlerOnAbort? = null
): Boolean =
    if (isActive) {
        // The abort details travel as the cancellation cause, so code observing the job's
        // cancellation can read the result code, message and abort handler.
        cancel(AbortException(result, message, onAbort = onAbort))
        true
    } else {
        // An already completed or cancelled job is left untouched, so a second abort returns false
        // and does not replace the first cause.
        false
    }

/**
 * Helper to create a request for the specified action.
 *
 * @param A The action type.
 * @param action The action to perform.
 * @param timeout The optional timeout, or null.
 */
suspend fun <A : Action<*>> Manager<A>.requestFor(
    action: A,
    timeout: Long? = null
) = toOutcome { listener: CallerCallback<Request> ->
    requestFor(this, action, timeout, listener)
}

/**
 * Helper to create a new client for a target.
 *
 * @param context The context.
 * @param handler The handler for the target apps.
 * @return The outcome holding the client.
 */
suspend fun Renbeza.clientForTarget(
    context: Context,
    @HandledThread handler: RenbezaOnTargetApps
) = toOutcome { listener: CallerCallback<Client?> ->
    clientForTarget(
        context,
        handler,
        listener
    )
}

/**
 * Helper to create a new client for a target chosen by name.
 *
 * @param context The context.
 * @param handler The handler for the targets.
 * @return The outcome holding the client.
 */
suspend fun Renbeza.clientForTarget(
    context: Context,
    @HandledThread handler: RenbezaOnTargets
) = toOutcome { listener: CallerCallback<Client?> ->
    clientForTarget(context, handler, listener)
}

/**
 * Helper to get a new client for the specified app ([RenbezaTargetApp]).
 *
 * @param context The context.
 * @param app The app to bind to.
 * @param handler The handler for the target apps.
 * @return The outcome holding the client.
 */
suspend fun Renbeza.clientForTarget(
    context: Context,
    app: RenbezaTargetApp,
    @HandledThread handler: RenbezaOnTargetApps
) = toOutcome { listener: CallerCallback<Client?> ->
    clientForTarget(context, listOf(app), handler, listener)
}

/**
 * Helper to get a new client for the specified app name ([RenbezaTargetApp.name]).
 *
 * @param context The context.
 * @param appName The app name to bind to.
 * @param handler The handler for the target apps.
 * @return The outcome holding the client.
 */
suspend fun Renbeza.clientForTarget(
    context: Context,
    appName: String,
    @HandledThread handler: RenbezaOnTargetApps
) = toOutcome { listener: CallerCallback<Client?> ->
    clientForTarget(
        context,
        appName,
        handler,
        listener
    )
}

/**
 * Helper to get a new client for the specified apps ([RenbezaTargetApp]).
 *
 * @param context The context.
 * @param apps The apps to bind to.
 * @param handler The handler for the target apps.
 * @return The outcome holding the client.
 */
suspend fun Renbeza.clientForTarget(
    context: Context,
    apps: Collection<RenbezaTargetApp>,
    @HandledThread handler: RenbezaOnTargetApps
) = toOutcome { listener: CallerCallback<Client?> ->
    clientForTarget(
        context,
        apps,
        handler,
        listener
    )
}

/**
 * Helper to get all the targets.
 */
suspend fun Client.targets() =
    clientManager.targets()

/**
 * Helper to get all the targets.
 */
suspend fun ClientManager.targets() =
    toOutcome { l: CallerCallback<Set<RenbezaTargetApp>> ->
        targets(l)
    }

/**
 * Helper to check whether the client is authenticated.
 */
suspend fun Client.authenticated() = clientManager.authenticated()

/**
 * Helper to check whether the manager is authenticated.
 */
suspend fun ClientManager.authenticated(): Boolean {
    // Any failed readiness lookup gives a null result, which is treated as not authenticated
    // rather than thrown.
    val r = readiness().result
    return r?.authenticated == true
}

/**
 * Helper to get readiness.
 */
suspend fun Client.readiness() = clientManager.readiness()

/**
 * Helper to get readiness.
 */
suspend fun ClientManager.readiness() =
    toOutcome { l: CallerCallback<Readiness> ->
        readiness(
            this,
            l
        )
    }

/**
 * Helper to check whether the client is ready.
 */
suspend fun Client.ready() = clientManager.ready()

/**
 * Helper to check whether the manager is ready.
 */
suspend fun ClientManager.ready(): Boolean {
    // As with authentication, a missing readiness result counts as not ready, so false covers both
    // a failed lookup and a real negative.
    val r = readiness().result
    return r?.ready == true
}

/**
 * Convenience method to connect.
 */
suspend fun Client.connect() =
    toOutcome { l: CallerCallback<Capabilities> ->
        clientManager.connect(l)
    }

/**
 * Convenience method to connect.
 */
suspend fun ClientManager.connect() =
    toOutcome { l: CallerCallback<Capabilities> ->
        connect(l)
    }

/**
 * Runs the block and wraps its value, or the thrown failure, in an [Outcome].
 */
@InternalRenbezaApi
suspend inline fun <reified T> callCatching(crossinline block: suspend () -> T): Outcome<T> = try {
    // The reified class is passed so the outcome records the declared result type even when the
    // block returns null.
    outcomeOf(T::class.java, block(), null)
} catch (t: Throwable) {
    // Every throwable is caught, cancellation included, so a cancelled block yields a failed
    // outcome rather than propagating the cancellation.
    OutcomeFactory.failureOf(throwable = t)
}

/**
 * Suspends until the callback handed to the block is invoked, and resumes with its [Outcome].
 */
@InternalRenbezaApi
suspend inline fun <R, reified T> R.toOutcome(crossinline block: R.(CallerCallback<T>) -> Unit): Outcome<T> =
    suspendCancellableCoroutine { continuation ->
        this.block(object : CallerCallback<T> {
            override fun invoke(result: T?, failure: Failure?) {
                // Result and failure are folded into one outcome using the reified type, so the
                // caller never sees a thrown failure from the callback path.
                val outcome = outcomeOf(T::class.java, result, failure)
                // A late or repeated callback after cancellation or an earlier resume is dropped
                // here, since resuming an inactive continuation would throw.
                if (continuation.isActive) {
                    // The empty cancellation handler means nothing is undone when the outcome is
                    // discarded because the coroutine is cancelled as it resumes.
                    continuation.resume(outcome) { }
                }
            }
        })
    }
