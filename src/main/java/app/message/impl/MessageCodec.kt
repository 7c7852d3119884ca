package app.message.impl

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.ChunkCodec
import app.ipc.dispatch.Counter
import app.ipc.dispatch.MessageOptions
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion

/**
 * Framing of a [IpcMessage] in a [Message]: the id in what, priority and flags in arg1 and
 * arg2, the header fields and the bundles (by key) in data.
 */
object MessageCodec {
    private const val COUNTER = "c"
    private const val MINOR = "v"
    private const val MAJOR = "w"
    private const val NAME = "n"
    private const val TAG = "t"
    private const val REPLY = "r"

    /**
     * The id is carried in what.
     */
    fun getId(message: Message): MessageId = ChunkCodec.decodeId(message.what)

    fun encode(e: IpcMessage, replyTo: Messenger?): Message {
        val data = Bundle()
        data.putLong(COUNTER, e.counter.value)
        data.putInt(MINOR, e.tag.minor)
        data.putInt(MAJOR, e.tag.major)
        data.putString(NAME, e.name)
        data.putString(TAG, e.tagString)
        data.putBoolean(REPLY, e.isReady)
        if (e is MessageRecord) {
            // Only a MessageRecord carries bundles; other messages send the header fields alone.
            for ((key, bundle) in e.bundles) data.putParcelable(key.key, bundle)
        }
        // Message.obtain reuses pooled messages; arg1 holds the priority and arg2 the attempts.
        return Message.obtain(null, ChunkCodec.encodeId(e.id), e.priorityValue, e.attempts).also {
            it.data = data
            it.replyTo = replyTo
        }
    }

    fun decode(message: Message, keys: Iterable<BundleKey<PersistableBundle>>,
               options: (MessageId) -> MessageOptions?): IpcMessage {
        val data = message.data
        val id = getId(message)
        val bundles = LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle>()
        // Only the given keys are read, so other entries in data are ignored.
        for (key in keys) {
            val bundle = data.getParcelable<PersistableBundle>(key.key)
            if (bundle != null) bundles[key] = bundle
        }
        // A missing major version reads as 1, a missing minor as 0 and a missing name as "".
        return MessageRecord(message.arg1, ProtocolVersion(data.getInt(MINOR), data.getInt(MAJOR, 1)),
            data.getString(NAME) ?: "", data.getString(TAG), id, Counter(data.getLong(COUNTER)),
            options(id) ?: MessageOptions(), bundles, message.replyTo, message.arg2, data.getBoolean(REPLY))
    }
}
