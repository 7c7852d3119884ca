package app.ipc.dispatch

/**
 * How many results a chunk of a list may carry; bundles store it by ordinal.
 */
enum class BundleSize {
    /**
     * Stored by ordinal, so reordering or inserting constants changes what stored bundles read
     * back.
     */
    NORMAL,
    LARGE
}
