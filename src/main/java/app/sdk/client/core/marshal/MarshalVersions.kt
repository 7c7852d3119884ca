package app.sdk.client.core.marshal

import app.ipc.dispatch.Version2

/**
 * Protocol versions from which the marshalling layout changes.
 */
object MarshalVersions {
    private val nestedExtras = Version2(4)

    /** From this version request options travel in a nested extras bundle. */
    fun nestedExtras(): Version2 = nestedExtras
}
