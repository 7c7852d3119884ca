package app.message.impl

import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.crypto.constants.BundleHolder
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.Counter
import app.ipc.dispatch.KeyIterable
import app.ipc.dispatch.MessageHub
import app.ipc.dispatch.RemoteService
import app.ipc.dispatch.MessageOptions
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * The [MessageHub] of one channel: makes its requests and replies and frames them with
 * [MessageCodec].
 */
class ChannelFactory private constructor(
    id: Int,
    override val name: String,
    override val options: RemoteService,
    versions: Set<ProtocolVersion>
) : MessageHub {

    companion object {
        /**
         * subId becomes the channel's name and id its source version.
         */
        fun create(id: Int, subId: String, remoteService: RemoteService, set: Set<ProtocolVersion>): MessageHub =
            ChannelFactory(id, subId, remoteService, set)
    }

    /**
     * Starts at 0, so the first new message gets counter 1.
     */
    private val counters = AtomicLong()

    /**
     * Copy-on-write lets addListener add entries while others iterate.
     */
    override val messages: List<ProtocolVersion> = CopyOnWriteArrayList(versions)

    override val source: ProtocolVersion = ProtocolVersion(id)

    /**
     * A reply keeps the request's priority, id, counter, query and replyTo, and is always marked
     * ready.
     */
    override fun replyMessage(
        e: IpcMessage,
        bundleMap: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        version: ProtocolVersion,
        tagString: String?
    ): IpcMessage = MessageRecord(e.priorityValue, version, name, tagString, e.id, e.counter, e.query,
        bundleMap, e.replyTo, isReady = true)

    override fun newMessage(
        id: MessageId,
        bundleMap: Map<BundleKey<PersistableBundle>, PersistableBundle>,
        version: ProtocolVersion,
        tagString: String?
    ): IpcMessage = MessageRecord(0, version, name, tagString, id, Counter(counters.incrementAndGet()),
        options.optionsFor(id) ?: MessageOptions(), bundleMap, null)

    override fun fromMessage(message: Message): IpcMessage =
        MessageCodec.decode(message, BundleHolder.BundleKeys, options::optionsFor)

    override fun toMessage(e: IpcMessage, messenger: Messenger?): Message = MessageCodec.encode(e, messenger)

    override fun addListener(messenger: ProtocolVersion) {
        // Duplicates are ignored; the cast holds since messages is built as a
        // CopyOnWriteArrayList.
        if (messenger !in messages) (messages as MutableList).add(messenger)
    }

    /**
     * Every registry gets the same key set.
     */
    override fun createViewer(registry: ProtocolVersion): KeyIterable = BundleHolder.BundleKeys

    override fun toString(): String = "$name@$source"
}
