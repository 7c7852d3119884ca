/*
 * Keeps at most one current client, guarded by the object's monitor, and lets it be created once,
 * looked up and cleared.
 */
package app.dispatch

import android.util.Log
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions

object ClientRegistry {

    private var current: ClientImpl? = null

    fun getCurrentOrNull() = synchronized(this) {

        current
    }

    fun getOrCreate(options: () -> ClientOptions): Client = synchronized(this) {

        current ?: createClient(options())
    }

    /**
     * Reads current without taking the lock, unlike getCurrentOrNull.
     */
    fun peekClient() = current

    fun createClient(options: ClientOptions): Client {
        return synchronized(this) {

            // A second creation while a client is current logs the clash at error priority and
            // calls raiseFailureException with code 100.
            current?.also {
                val msg = "Client already created: $it"
                it.log2.atPriority(Log.ERROR, msg)
                DetailedFailure(code = 100, message = msg).raiseFailureException()
            }

            // Assigned before the log call, so the client is already current while its
            // clientManager is built for the message, and its isDisposed reads false.
            current = ClientImpl(options)
            current!!.apply {
                log2.atLevel(Log.INFO, "Created Renbeza client: %s -> %s: %s", current!!, clientManager.appInfo, clientOptions.integrator)
           }
        }

    }

    /**
     * Clears [client] if it is the current client; false if it is not.
     */
    fun dispose(client: ClientImpl): Boolean = synchronized(this) {
        (current === client).also { if (it) current = null }
    }

    override fun toString() = current?.toString() ?: "<null>"
}
