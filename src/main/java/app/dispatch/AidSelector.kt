package app.dispatch

/**
 * Selects the application IDs from the source.
 */
internal val mergeApplicationIds = { source: CapabilitiesImpl ->
    source.supportedApplicationIds.values
}
