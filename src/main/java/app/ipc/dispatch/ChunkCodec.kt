package app.ipc.dispatch

import android.os.PersistableBundle
import app.crypto.constants.NetworkKeys.RetryKeys

/**
 * Packs a message id into one int for a bundle, and a chunk range into its own bundle.
 */
object ChunkCodec {

    fun encodeId(id: Size2): Int = (id.width shl 16) or (id.height and 0xFFFF)

    fun decodeId(value: Int): Size2 = Size2(value shr 16, value and 0xFFFF)

    fun writeChunkInfo(range: ReadOnlyList.ChunkRange?, version: Version2?): PersistableBundle? {
        if (range == null) return null
        return PersistableBundle().apply {
            BundleUtils.put(this, RetryKeys.initialKey, range.chunk)
            BundleUtils.put(this, RetryKeys.countKey, range.start)
            BundleUtils.put(this, RetryKeys.limitKey, range.limit)
            BundleUtils.put(this, RetryKeys.enabledKey, range.capped)
            BundleUtils.put(this, RetryKeys.flagKey, range.last)
            BundleUtils.put(this, RetryKeys.strategyKey, range.kind?.ordinal)
            BundleUtils.put(this, RetryKeys.defaultFlagKey, range.open)
        }
    }
}
