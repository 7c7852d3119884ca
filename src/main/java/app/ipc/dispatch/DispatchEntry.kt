package app.ipc.dispatch

/**
 * Any bundle key, whatever the type of its value.
 */
typealias DispatchEntry = BundleKey<*>
