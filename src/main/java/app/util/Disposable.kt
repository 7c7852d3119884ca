package app.util

/**
 * Reports whether the object has been disposed.
 */
interface Disposable {
    /**
     * This interface gives no way to dispose; it only reports the state.
     */
    val disposed: Boolean
}
