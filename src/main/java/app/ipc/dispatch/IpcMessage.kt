package app.ipc.dispatch

import android.os.Messenger
import android.os.PersistableBundle

/**
 * A message exchanged with the Renbeza app: its identity, routing and the bundles it carries.
 */
interface IpcMessage {
    val name: String
    val tagString: String?
    val id: MessageId
    val replyTo: Messenger?
    val priorityValue: Int
    val query: MessageOptions
    /**
     * The protocol version of the message, which ProtocolMismatchException reports. It is separate
     * from tagString.
     */
    val tag: ProtocolVersion
    val counter: Counter
    val requestId: RequestKey?
    /** Flags the peer set on the message; nonzero bits mark it rejected. */
    val attempts: Int
    /** An acknowledgement, which opens no exchange of its own. */
    val isDone: Boolean
    /** The message carries a failure. */
    val error: Boolean
    /** A reply to a request sent earlier. */
    val isReady: Boolean
    val payload: String?

    fun getBundle(key: BundleKey<PersistableBundle>): PersistableBundle?

    fun <T> getValue(key1: BundleKey<PersistableBundle>, key2: BundleKey<T>): T?
}
