package app.dispatch

/**
 * Selects the supported schemes from the given [CapabilitiesImpl].
 */
internal val mergeSupportedSchemes = { source: CapabilitiesImpl ->
    source.supportedSchemes
}
