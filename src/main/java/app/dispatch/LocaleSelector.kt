package app.dispatch

/**
 * Selects the supported locales from the source.
 */
internal val mergeSupportedLocales = { source: CapabilitiesImpl ->
    source.supportedLocales
}
