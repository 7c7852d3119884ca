package io.renbeza.client

/**
 * The kind of a Renbeza app: the Renbeza.io app, a White Label app (`io.renbeza.<label>`), or a
 * custom app.
 */
enum class RenbezaApp {
    /**
     * RenbezaTargetApp derives this from the package name.
     */
    RENBEZA_IO,
    WHITE_LABEL,
    CUSTOM,
}
