package app.ipc.dispatch

/**
 * A bundle received from the Renbeza app that is missing or cannot be read; [key] names the entry
 * at fault, if any, and [version] the protocol or diagnostics it was read with.
 */
class BundleException(
    val version: Any?,
    val bundle: Any?,
    val key: String?,
    cause: Throwable?,
) : Exception("Invalid bundle${if (key != null) " value: $key" else ""} ($version)", cause)
