package app.ipc.dispatch

import android.os.PersistableBundle
import app.crypto.constants.NetworkKeys.RetryKeys

/**
 * Packs a message id into one int for a bundle, and a chunk range into its own bundle.
 */
object ChunkCodec {

    /**
     * Width goes into the high 16 bits and height into the low 16: (104, 7) gives 0x00680007.
     * Height bits above 0xFFFF are lost.
     */
    fun encodeId(id: MessageId): Int = (id.width shl 16) or (id.height and 0xFFFF)

    /**
     * shr keeps the sign, so a width above 0x7FFF comes back negative.
     */
    fun decodeId(value: Int): MessageId = MessageId(value shr 16, value and 0xFFFF)

    fun writeChunkInfo(range: ReadOnlyList.ChunkRange?, version: ProtocolVersion?): PersistableBundle? {
        if (range == null) return null
        val keys = RetryKeys.INSTANCE
        return PersistableBundle().apply {
            BundleUtils.put(this, keys.getRetryKeyA(), range.chunk)
            BundleUtils.put(this, keys.getRetryKeyB(), range.start)
            BundleUtils.put(this, keys.getRetryKeyC(), range.limit)
            BundleUtils.put(this, keys.getRetryKeyD(), range.last)
            BundleUtils.put(this, keys.getRetryKeyE(), range.capped)
            BundleUtils.put(this, keys.getRetryKeyF(), range.open)
            // A null kind is stored as null rather than as an ordinal.
            BundleUtils.put(this, keys.getRetryKeyG(), range.kind?.ordinal)
        }
    }
}
