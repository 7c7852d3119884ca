package app.dispatch

/**
 * Selects the privileges from the source.
 */
internal val mergePrivileges = { source: CapabilitiesImpl ->
    source.privileges
}
