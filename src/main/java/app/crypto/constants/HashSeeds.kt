package app.crypto.constants

/**
 * Ids of the four bundles a message carries (see BundleHolder).
 */
object HashSeeds {
    /**
     * The ids run from 1 to 4, one per bundle; none is 0.
     */
    const val seedA = 1
    const val seedB = 2
    const val seedC = 3
    const val seedD = 4
}
