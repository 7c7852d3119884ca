package a.a.a.a.connection

import android.os.PersistableBundle
import app.crypto.constants.Outcome
import app.crypto.constants.StorageKeys
import app.dispatch.ActionRequest
import app.dispatch.CapabilitiesImpl
import app.dispatch.ClientImpl
import app.dispatch.ClientRequest
import app.dispatch.RequestOptionsImpl
import app.dispatch.Version
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.ChunkCodec
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.ProtocolVersion
import app.log.Logger2
import app.util.SkewedTime
import io.renbeza.client.Privilege
import java.util.Currency
import java.util.Locale

/**
 * Writes the header bundle of a request and reads the header of a reply.
 */
internal interface HeaderMarshaller {
    val client: ClientImpl
    val log: Logger2?

    fun readCapabilities(header: PersistableBundle?, prefix: String?, request: ActionRequest?, allowed: Boolean, protocol: ProtocolVersion): CapabilitiesImpl? =
        MarshallerHeaders.readCapabilities(this, header, prefix, request, allowed, protocol)

    fun readTime(header: PersistableBundle, protocol: ProtocolVersion): SkewedTime? =
        MarshallerHeaders.readTime(this, header, protocol)

    fun writeHeader(prefix: String?, key: RequestKey?, request: ClientRequest?, options: RequestOptionsImpl?, result: Outcome, protocol: ProtocolVersion?): PersistableBundle =
        MarshallerHeaders.writeHeader(this, prefix, key, request, options, result, protocol)

    fun writeHeaderWithExtras(prefix: String?, key: RequestKey?, request: ClientRequest?, options: RequestOptionsImpl?, result: Outcome, extras: PersistableBundle?, protocol: ProtocolVersion?): PersistableBundle =
        MarshallerHeaders.writeHeaderWithExtras(this, prefix, key, request, options, result, extras, protocol)

    fun readRequest(header: PersistableBundle?, protocol: ProtocolVersion): ActionRequest? =
        MarshallerHeaders.readRequest(this, header, protocol)

    fun readOutcome(header: PersistableBundle, protocol: ProtocolVersion): Outcome? =
        MarshallerHeaders.readOutcome(this, header, protocol)

    /** The default bodies, for implementers written in Java. */
    object MarshallerHeaders {
        // These getters read the key instances on every access.
        private val keys get() = StorageKeys.FlagKeys.INSTANCE
        private val entryKeys get() = StorageKeys.ExtraKeys.INSTANCE
        private val requestKeys get() = StorageKeys.SessionKeys.INSTANCE

        /**
         * The capabilities a handshake reply's header names; without an id, a descriptor or a store
         * there are none. Privileges unknown to this client are kept only when [allowed].
         */
        @JvmStatic
        fun readCapabilities(m: HeaderMarshaller, header: PersistableBundle?, prefix: String?, request: ActionRequest?, allowed: Boolean, protocol: ProtocolVersion): CapabilitiesImpl? {
            // A missing or empty header has no capabilities.
            if (header == null || header.isEmpty) return null
            val bundles = StorageKeys.INSTANCE
            // A given prefix wins over the id in the header.
            val id = prefix ?: BundleUtils.get(header, keys.stringKey) ?: return null
            // A descriptor passed in spares reading the request from the header.
            val descriptor = request ?: readRequest(m, header, protocol) ?: return null
            val store = BundleCodecs.readStore(BundleUtils.get(header, bundles.bundleKeyE), protocol) ?: return null
            // Entries that resolve to a NamedConstant are dropped unless allowed.
            val privileges = BundleUtils.get(header, keys.stringArrayKeyA).orEmpty()
                .map { ConstantFactory.resolve(Privilege::class.java, it) }
                .filter { allowed || it !is NamedConstant }
            // Missing numeric fields read as 0 and missing lists as empty.
            return CapabilitiesImpl(
                id,
                descriptor,
                BundleUtils.get(header, entryKeys.extraKeyJ),
                BundleUtils.get(header, entryKeys.extraKeyP),
                BundleCodecs.readHeader(BundleUtils.get(header, bundles.bundleKeyD), protocol),
                BundleUtils.get(header, entryKeys.extraKeyB, protocol),
                store,
                BundleUtils.get(header, entryKeys.extraKeyR) ?: 0L,
                BundleUtils.get(header, StorageKeys.TokenKeys.INSTANCE.tokenInt) ?: 0,
                privileges,
                readList(header, bundles.bundleKeyF) { BundleCodecs.readAid(it, protocol) },
                BundleCodecs.readScheme(BundleUtils.get(header, bundles.bundleKeyH), protocol),
                readList(header, keys.bundleKeyD) { BundleCodecs.readScheme(it, protocol) },
                BundleUtils.get(header, keys.stringArrayKeyB).orEmpty().map(Locale::forLanguageTag),
                BundleUtils.get(header, keys.stringArrayKeyC).orEmpty().map(Currency::getInstance)
            )
        }

        /** The entries of a list bundle, nested under their index; unreadable ones are skipped. */
        private fun <T : Any> readList(header: PersistableBundle, key: BundleKey<PersistableBundle>, read: (PersistableBundle) -> T?): List<T> {
            // Entries sit at index 0, 1, 2 and so on, and reading stops at the first missing
            // index: with 0, 1 and 3 present, only 0 and 1 are read.
            val list = BundleUtils.get(header, key) ?: return emptyList()
            return generateSequence(0) { it + 1 }.map { BundleUtils.getNestedBundle(list, it) }
                .takeWhile { it != null }.mapNotNull { read(it!!) }.toList()
        }

        @JvmStatic
        fun readTime(m: HeaderMarshaller, header: PersistableBundle, protocol: ProtocolVersion): SkewedTime? {
            // Without the time field there is no result.
            val time = BundleUtils.get(header, keys.longKey, protocol) ?: return null
            return SkewedTime(BundleUtils.get(header, keys.stringKey) ?: "", time)
        }

        @JvmStatic
        fun writeHeader(m: HeaderMarshaller, prefix: String?, key: RequestKey?, request: ClientRequest?, options: RequestOptionsImpl?, result: Outcome, protocol: ProtocolVersion?): PersistableBundle =
            m.writeHeaderWithExtras(prefix, key, request, options, result, null, protocol)

        @JvmStatic
        fun writeHeaderWithExtras(m: HeaderMarshaller, prefix: String?, key: RequestKey?, request: ClientRequest?, options: RequestOptionsImpl?, result: Outcome, extras: PersistableBundle?, protocol: ProtocolVersion?): PersistableBundle =
            PersistableBundle().apply {
                BundleUtils.put(this, keys.stringKey, prefix)
                // The outcome is stored as its ordinal and readOutcome maps it back by index, so
                // the order of Outcome must match on both sides.
                BundleUtils.put(this, keys.intKey, result.ordinal)
                // The send time, which readTime reads back.
                BundleUtils.put(this, keys.longKey, System.currentTimeMillis())
                // An explicit key wins over the request's chunk data.
                BundleUtils.put(this, StorageKeys.INSTANCE.bundleKeyB, (key ?: request?.chunkData)?.let { writeKey(it, protocol) })
                // Explicit options win over the request's own.
                BundleUtils.put(this, keys.bundleKeyA, (options ?: request?.options)?.toBundle())
                BundleUtils.put(this, keys.bundleKeyC, extras)
            }

        /** The fields that MessageRecord.requestId reads back. */
        private fun writeKey(key: RequestKey, protocol: ProtocolVersion?) = PersistableBundle().apply {
            // The endpoint is encoded only when present.
            BundleUtils.put(this, entryKeys.extraKeyA, key.endpoint?.let(ChunkCodec::encodeId))
            BundleUtils.put(this, entryKeys.extraKeyC_2, key.baseName)
            BundleUtils.put(this, entryKeys.extraKeyC, key.qualifier)
            BundleUtils.put(this, entryKeys.extraKeyD, key.index)
            BundleUtils.put(this, entryKeys.extraKeyE, ChunkCodec.writeChunkInfo(key.transport, protocol))
            BundleUtils.put(this, entryKeys.extraKeyF, key.sequence)
        }

        @JvmStatic
        fun readRequest(m: HeaderMarshaller, header: PersistableBundle?, protocol: ProtocolVersion): ActionRequest? {
            if (header == null || header.isEmpty) return null
            val k = requestKeys
            // The SDK name is required; the version parts default to 0.
            val sdkName = BundleUtils.get(header, k.sessionKeyA, protocol) ?: return null
            return ActionRequest(
                Version(BundleUtils.get(header, k.sessionKeyK) ?: 0, BundleUtils.get(header, k.sessionKeyL) ?: 0,
                    BundleUtils.get(header, k.sessionKeyM) ?: 0),
                sdkName,
                BundleUtils.get(header, k.sessionKeyB, protocol),
                BundleUtils.get(header, k.sessionKeyG) ?: 0,
                BundleUtils.get(header, k.sessionKeyC, protocol),
                BundleUtils.get(header, k.sessionKeyD, protocol),
                BundleUtils.get(header, k.sessionKeyE, protocol)
            )
        }

        // An ordinal outside Outcome's range reads as null.
        @JvmStatic
        fun readOutcome(m: HeaderMarshaller, header: PersistableBundle, protocol: ProtocolVersion): Outcome? =
            BundleUtils.get(header, keys.intKey, protocol)?.let { Outcome.values().getOrNull(it) }
    }
}
