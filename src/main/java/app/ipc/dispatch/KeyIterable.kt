package app.ipc.dispatch

import android.os.PersistableBundle

/**
 * Interface for key iteration: iterates over the bundle keys in [keySet].
 */
interface KeyIterable : Iterable<BundleKey<PersistableBundle>> {

    val primaryKey: BundleKey<PersistableBundle>

    /**
     * Iteration order follows the set returned by keySet.
     */
    override fun iterator(): Iterator<BundleKey<PersistableBundle>> = keySet.iterator()

    /**
     * Returns the set of bundle keys contained in this KeyIterable.
     */
    val keySet: Set<BundleKey<PersistableBundle>>
}
