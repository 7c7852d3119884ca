package app.ipc.dispatch

/**
 * A typed key of a bundle entry: the entry's [key] and the [type] of its value.
 */
interface BundleKey<T> {
    /**
     * key is nullable; type is the class the value is read as.
     */
    val key: String?
    val type: Class<T>
}
