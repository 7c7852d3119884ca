/*
 * Keeps a connection's session alive by scheduling pings through the messenger's delayed
 * callbacks. start picks an interval from the connection's stickiness and schedules ping 0. Each
 * Ping, when it fires, either sends a ping request, restarts the cycle, or reports the connection
 * idle. A PingCheck handles the reply by scheduling the next index after pingDelay or by reporting
 * an invalid connection. State changes happen under one lock named after the connection, and each
 * callback first checks that its Ping is still currentPing.
 */
package a.a.a.a.connection

import app.dispatch.DisposableSession
import app.util.Named
import app.util.describeNamed
import app.crypto.constants.NetworkKeys
import app.crypto.constants.RequestCodes
import app.ipc.dispatch.MessengerClient
import app.util.NamedFactory.named
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/** Schedules a ping depending on the last known stickiness setting. */
internal class Pinger(
    private val connection: ClientConnection,
    private val scheduler: MessengerClient,
    private val pingDelay: Long = 20_000L,
    private val retryTimeout: Long = 5_000L,
    private val maxIdlePings: Int = 4
) : DisposableSession {


    override var disposed: Boolean = false
        private set
    private val lock: Named = named(connection.name)
    /**
     * Only the Ping stored here may act; replacing or clearing it turns any earlier scheduled
     * check or reply callback into a no-op.
     */
    private var currentPing: Ping? = null
    private var pendingTask: Runnable? = null


    fun start() {
        pingInterval()?.let { pingInterval ->
            synchronized(lock) {
                // Removes the queued ping so a restart does not leave the old callback pending.
                pendingTask?.also(scheduler::removeCallback)
                schedulePing(0, pingInterval)
            }
        }
    }


    private fun schedulePing(index: Int, delay: Long = pingDelay) {
        val ping = Ping(index, connection.uptime)
        val delayed = scheduler.postDelayed(delay, "P${index}=>") { ping.check() }
        if (delayed != null) {
            pendingTask = delayed
            currentPing = ping
        } else {
            // A null from postDelayed means nothing was scheduled, so the pinger disposes itself.
            dispose(false)
        }
    }


    /**
     * Minutes in milliseconds per stickiness, e.g. LOW is 9 * 60 * 1000 = 540000; null means no
     * pinging.
     */
    private fun pingInterval() = when (connection.stickiness) {
        ClientStickiness.NONE -> null //stop ping
        ClientStickiness.LOW -> 9L * 60L * 1000L //9m
        ClientStickiness.MEDIUM -> 59L * 60L * 1000L //59m
        ClientStickiness.HIGH -> 179L * 60L * 1000L //179m
        ClientStickiness.MAXIMUM -> 419L * 60L * 1000L //419m
    }


    override fun dispose(throwUncaught: Boolean) {
        synchronized(lock) {
            this.disposed = true
            pendingTask?.also {
                scheduler.removeCallback(it)
                pendingTask = null
            }
            currentPing = null
        }
    }


    override fun toString(): String = describeNamed(
        "Pinger", connection.terminalId, pingInterval(), pingDelay, currentPing, maxIdlePings
    )


    inner class Ping(val index: Int, val timestamp: Long) {


        fun check() {
            synchronized(lock) {
                if (!disposed && !connection.disposed && currentPing === this) {
                    val ref = Ref.ObjectRef<String?>()
                    ref.element = connection.terminalId
                    // The index counts consecutive answered pings: with maxIdlePings 4, checks 0
                    // to 3 each send a ping, and check 4 reports the idle error instead.
                    if (index >= maxIdlePings) {
                        val mins = TimeUnit.MINUTES.convert(System.currentTimeMillis() - timestamp, TimeUnit.MILLISECONDS)
                        connection.reportError(490, 70, "connection idle for ${mins}m: ${ref.element ?: "no id"}", false)
                    } else if (ref.element != null && !connection.isReusable) {
                        connection.sendRequest(RequestCodes.ping(), NetworkKeys.Session.key(), true, retryTimeout) { id, failure ->
                            synchronized(lock) {
                                PingCheck(ref, this, id, failure).invoke()
                            }
                        }
                    } else {
                        start()
                    }
                }
            }
        }


        override fun toString(): String =
            describeNamed("Ping", index, timestamp)

    }


    private inner class PingCheck(
        private val ref: Ref.ObjectRef<String?>,
        private val ping: Ping,
        private val expected: Any?,
        private val failure: FailureException?
    ) : () -> Unit {

        override fun invoke() {
            if (!disposed && !connection.disposed && currentPing === ping) {
                // The reply passes when its id matches the terminal id captured before sending and
                // either no failure came or the connection is no longer connected.
                if (ref.element == expected && (failure == null || !connection.connected)) {
                    schedulePing(ping.index + 1)
                } else {
                    connection.reportError(490, 80, "connection invalid: ${ref.element} != ${expected ?: failure}", false)
                }
            }
        }

    }


}
