@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import android.os.Handler
import io.renbeza.client.meta.support.HandlerFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * A [ClientHandler] that hands each connect outcome to [onConnect].
 */
fun clientHandlerOf(onConnect: (Client, Capabilities?, Failure?) -> Unit): ClientHandler = object : ClientHandler {
    // Every connect outcome goes to onConnect; capabilities and failure are passed on as they
    // come, either possibly null.
    override fun onConnect(client: Client, capabilities: Capabilities?, failure: Failure?) = onConnect(client, capabilities, failure)
}

/**
 * A [FailureHandler] that hands each unhandled failure to [onFailure] instead of rethrowing it.
 */
fun failureHandlerOf(onFailure: (Manager<*>, Request?, Failure) -> Unit): FailureHandler = object : FailureHandler {
    // The request may be null and is passed on as it is.
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = onFailure(manager, request, failure)
}

/**
 * The time since the Renbeza app last reported on the requests of this request's client, or null
 * if it has not yet.
 */
@JvmOverloads
fun Request.sinceLastUpdate(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? =
    getManager().client.clientManager.sinceLastUpdate(unit)

/**
 * A new handler on a looper thread of its own, named [name].
 */
@JvmOverloads
fun newHandler(name: String = "renbeza-handler", daemon: Boolean = true): Handler =
    HandlerFactory.newHandler(name, daemon)

/**
 * A new handler whose messages this executor runs; see [HandlerFactory.newHandler].
 */
@JvmOverloads
fun Executor.newHandler(name: String, interceptDeadlocks: Boolean = true): Handler =
    HandlerFactory.newHandler(this, name, interceptDeadlocks)

/**
 * A new handler whose messages this handler runs.
 */
fun Handler.newHandler(name: String): Handler =
    HandlerFactory.newHandler(Executor { post(it) }, name, false)
