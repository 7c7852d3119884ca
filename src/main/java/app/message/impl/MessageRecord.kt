/*
 * Holds one IPC message as a map of PersistableBundles keyed by BundleKey, together with its id,
 * counter, tag, options and reply Messenger. The error, posData, data and extras2 properties each
 * read one fixed bundle through BundleHolder accessors. requestId is parsed once, on first use,
 * from the request bundle, and payload is derived from it. toString either rebuilds its
 * description on every call or reuses a cached one, depending on query.exclusive.
 */
package app.message.impl

import android.os.Messenger
import android.os.PersistableBundle
import app.crypto.constants.BundleHolder
import app.crypto.constants.RequestCodes
import app.crypto.constants.NetworkKeys.RetryKeys
import app.crypto.constants.StorageKeys
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.ChunkCodec
import app.ipc.dispatch.Counter
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.MessageOptions
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import app.log.LevelOverrides
import app.util.describeDefault
import java.util.Objects

// Request state backed by a map of bundles; the request key is parsed lazily from those bundles.
class MessageRecord(
    private val priority: Int,
    private val source: ProtocolVersion,
    override val name: String,
    override val tagString: String?,
    override val id: MessageId,
    private val counterValue: Counter,
    private val options: MessageOptions,
    internal val bundles: Map<BundleKey<PersistableBundle>, PersistableBundle>,
    override val replyTo: Messenger?,
    override val attempts: Int = 0,
    override val isReady: Boolean = false
) : IpcMessage, LevelOverrides, BundleHolder {

    override val priorityValue: Int get() = priority
    override val query: MessageOptions get() = options

    override val tag: ProtocolVersion get() = source
    override val counter: Counter get() = counterValue

    /**
     * Only the width of the id is compared, with either ack id of RequestCodes.DEFAULT, so any
     * height matches.
     */
    override val isDone: Boolean
        get() = id.width == RequestCodes.DEFAULT.primaryAckId.width || id.width == RequestCodes.DEFAULT.secondaryAckId.width
    /**
     * error and extras2 read the same bundle, so error is true exactly when extras2 is non-null.
     */
    override val error: Boolean get() = getSecondBundle() != null
    /**
     * Null whenever requestId parsing found no request key.
     */
    override val payload: String? get() = requestId?.name

    override val posData: PersistableBundle? get() = getThirdBundle()
    override val data: PersistableBundle? get() = getFourthBundle()
    override val extras2: PersistableBundle? get() = getSecondBundle()

    @Suppress("UNCHECKED_CAST")
    override fun <T> getValue(key1: BundleKey<PersistableBundle>, key2: BundleKey<T>): T? {
        val bundle = getBundle(key1)
        // The cast to T is unchecked, so a stored value of another type is not caught here but
        // when the caller uses it.
        return bundle?.get(key2.key) as T?
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is MessageRecord) return false
        // Bundles, name, attempts and readiness are ignored, so records with the same id, tag and
        // counter are equal even with different contents; hashCode uses the same three fields.
        return id == other.id && tag == other.tag && counter == other.counter
    }

    override fun hashCode(): Int = Objects.hash(id, counter, tag)

    override fun toString(): String {
        // In exclusive mode the text includes the bundles and is rebuilt on each call; otherwise
        // the cached text, without bundles, is returned.
        return if (query.exclusive) buildDescription() else stringCache
    }

    private fun buildDescription(): String {
        return describeDefault(*arrayOf(
            id,
            counter,
            tag,
            tagString,
            requestId,
            requestId?.transport?.kind,
            if (query.exclusive) bundles else null
        ))
    }

    private val stringCache: String by lazy(LazyThreadSafetyMode.NONE) {
        buildDescription()
    }

    /**
     * Returns null when the request bundle or its entry is missing, when the name key is absent,
     * or when any step below throws.
     */
    override val requestId: RequestKey? by lazy(LazyThreadSafetyMode.NONE) {
        var result: RequestKey? = null
        val entryBundle = getValue(BundleHolder.requestBundleKey, StorageKeys.INSTANCE.bundleKeyB)
        if (entryBundle != null) {
            try {
                val entry = StorageKeys.ExtraKeys.INSTANCE
                val liInt = BundleUtils.get(entryBundle, entry.extraKeyA)
                val idFromIndex = if (liInt != null) ChunkCodec.decodeId(liInt) else null
                val nameFromName = BundleUtils.get(entryBundle, entry.extraKeyC_2)
                // alias falls back to the name, so once a name is present the check below always
                // passes.
                val alias = BundleUtils.get(entryBundle, entry.extraKeyC) ?: nameFromName
                val timeFromTime = BundleUtils.get(entryBundle, entry.extraKeyF)
                val countFromCount = BundleUtils.get(entryBundle, entry.extraKeyD)
                if (nameFromName != null && alias != null) {
                    val chunkFromChunk = BundleUtils.get(entryBundle, entry.extraKeyE)
                    var chunkRange: ReadOnlyList.ChunkRange? = null
                    if (chunkFromChunk != null) {
                        val r = RetryKeys.INSTANCE
                        val liStart = BundleUtils.get(chunkFromChunk, r.getRetryKeyA())
                        if (liStart != null) {
                            val liIndex = BundleUtils.get(chunkFromChunk, r.getRetryKeyB())
                            // A missing index means the range starts at 0.
                            val indexValue = if (liIndex == null) 0 else liIndex
                            val liLimit = BundleUtils.get(chunkFromChunk, r.getRetryKeyC())
                            val liCappedKey = BundleUtils.get(chunkFromChunk, r.getRetryKeyD())
                            // Without an explicit flag, the chunk is the last one once the index reaches the limit
                            val isLast = liCappedKey ?: (liLimit != null && indexValue >= liLimit)
                            val liLastKey = BundleUtils.get(chunkFromChunk, r.getRetryKeyE())
                            val isCapped = liLastKey ?: false
                            val liOpen = BundleUtils.get(chunkFromChunk, r.getRetryKeyF())
                            val isOpen = liOpen ?: true
                            // The kind is stored as an ordinal of BundleSize.
                            val kindInt = BundleUtils.get(chunkFromChunk, r.getRetryKeyG()) as Int?
                            val kindFromInt = if (kindInt != null) {
                                // An out-of-range ordinal, for example -1, yields no kind instead
                                // of an error.
                                try { BundleSize.values()[kindInt] } catch (e: Exception) { null }
                            } else null
                            // The ChunkRange constructor rejects a start beyond its end: index 7
                            // with limit 3 throws, the outer catch swallows it, and requestId
                            // becomes null. With no limit, end equals the index.
                            chunkRange = ReadOnlyList.ChunkRange(liStart, indexValue, liLimit, isCapped, isLast, kindFromInt, isOpen)
                        }
                    }
                    // chunkRange stays null when the entry has no chunk bundle or that bundle has
                    // no start value.
                    result = RequestKey(idFromIndex, nameFromName, alias, countFromCount, chunkRange, timeFromTime)
                }
            } catch (e: Exception) {
            }
        }
        result
    }

    /**
     * Plain map lookup, null for any key not in bundles.
     */
    override fun getBundle(key: BundleKey<PersistableBundle>): PersistableBundle? = bundles[key]
}
