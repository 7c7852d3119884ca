package app.sdk.client.core.marshal

import app.ipc.dispatch.ProtocolVersion

/**
 * Protocol versions from which the marshalling layout changes.
 */
object MarshalVersions {
    /**
     * Built once; every call returns the same instance.
     */
    private val nestedExtras = ProtocolVersion(4)

    /** From this version request options travel in a nested extras bundle. */
    fun nestedExtras(): ProtocolVersion = nestedExtras
}
