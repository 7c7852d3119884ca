/*
 * Describes an IPC message that carries persistable bundles under four typed keys, each built by
 * MessageKeyFactory from a seed. The companion lists these keys as a KeyIterable, with the first
 * as primary, and gives role aliases for them. Instances read their bundles through getBundle with
 * these keys, and resolve reads a typed value out of any message's data bundle.
 */
package app.crypto.constants

import android.os.PersistableBundle
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.KeyIterable
import app.ipc.dispatch.IpcMessage

interface BundleHolder : IpcMessage {

    companion object BundleKeys : KeyIterable {
        val firstKey = MessageKeyFactory.createKey(HashSeeds.seedA, null, PersistableBundle::class.java)
        val secondKey = MessageKeyFactory.createKey(HashSeeds.seedB, null, PersistableBundle::class.java)
        val thirdKey = MessageKeyFactory.createKey(HashSeeds.seedC, null, PersistableBundle::class.java)
        val fourthKey = MessageKeyFactory.createKey(HashSeeds.seedD, null, PersistableBundle::class.java)
        val version = 1
        /**
         * headerKey and requestBundleKey are both the first key, so they read and write the same
         * slot.
         */
        val headerKey get() = firstKey
        val requestBundleKey get() = firstKey
        val failureKey get() = secondKey
        val extrasKey get() = thirdKey
        val payloadKey get() = fourthKey
        override val primaryKey: BundleKey<PersistableBundle> = firstKey
        override val keySet: Set<BundleKey<PersistableBundle>> = setOf(primaryKey, secondKey, thirdKey, fourthKey)

        override fun toString(): String {
            return version.toString()
        }
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> resolve(
                state: IpcMessage,
                empty: T? = null,
                typeKey: BundleKey<T> = NetworkKeys.INSTANCE.getObjectKey() as BundleKey<T>
        ): T? {
            // Only a BundleHolder with non-null data is read; for any other message, or when the
            // value is missing, the given empty fallback is returned.
            val bundle = if (state is BundleHolder) state.data else null
            var result: T? = empty
            if (bundle != null) {
                result = BundleUtils.get(bundle, typeKey) ?: result
            }
            return result
        }
    }

    fun hasExtras(): Boolean {
        val extras = extras2
        // An extras bundle that is present but has no entries counts as no extras.
        return extras != null && extras.size() > 0
    }
    fun getThirdBundle(): PersistableBundle? {
        val key = BundleKeys.thirdKey
        return getBundle(key)
    }
    fun getFirstBundleOrEmpty(): PersistableBundle {
        return getBundle(BundleKeys.firstKey) ?: PersistableBundle.EMPTY
    }
    fun getSecondBundle(): PersistableBundle? {
        val key = BundleKeys.secondKey
        return getBundle(key)
    }
    fun getFourthBundle(): PersistableBundle? {
        val key = BundleKeys.fourthKey
        return getBundle(key)
    }

    val posData: PersistableBundle?
    val data: PersistableBundle?
    val extras2: PersistableBundle?
}
