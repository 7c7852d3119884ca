package app.dispatch

/**
 * Selects the supported currencies from the source.
 */
internal val mergeSupportedCurrencies = { source: CapabilitiesImpl ->
    source.supportedCurrencies
}
