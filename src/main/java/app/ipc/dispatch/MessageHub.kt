/*
 * Declares what a message hub must provide: building requests and replies from bundle maps,
 * converting between IpcMessage and Android Message, and reporting its name, source, options and
 * versions. Instances are obtained only through the companion's create, which passes every
 * argument unchanged to ChannelFactory. Iterating a hub walks its messages list in order. A reply
 * defaults to the request's tag and tagString, while a new message defaults to the hub's source
 * and no tag string.
 */
package app.ipc.dispatch

import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.message.impl.ChannelFactory
import app.util.Named

interface MessageHub : Named, Iterable<ProtocolVersion> {

    companion object {
        /**
         * Factory method for creating MessageHub instances.
         */
        fun create(id: Int, subId: String, remoteService: RemoteService, set: Set<ProtocolVersion>): MessageHub {
            // The hub's concrete type and its behaviour come from ChannelFactory.
            return ChannelFactory.create(id, subId, remoteService, set)
        }
    }

    val messages: List<ProtocolVersion>

    /**
     * Creates a reply to the given request.
     */
    fun replyMessage(
        e: IpcMessage,
        bundleMap: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        version: ProtocolVersion = e.tag,
        tagString: String? = e.tagString
    ): IpcMessage

    /**
     * Creates a new RequestState with the given id.
     */
    fun newMessage(
        id: MessageId,
        bundleMap: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        version: ProtocolVersion = source,
        tagString: String? = null
    ): IpcMessage

    fun fromMessage(message: Message): IpcMessage

    fun toMessage(e: IpcMessage, messenger: Messenger?): Message

    fun addListener(messenger: ProtocolVersion)

    val source: ProtocolVersion

    fun createViewer(registry: ProtocolVersion): KeyIterable

    override val name: String

    val options: RemoteService

    /**
     * Iteration order and contents are exactly those of messages.
     */
    override fun iterator(): Iterator<ProtocolVersion> = messages.iterator()
}
