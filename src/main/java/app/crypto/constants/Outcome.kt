package app.crypto.constants

/**
 * How a request ended, as its header tells the Renbeza app.
 */
enum class Outcome {
    SUCCEEDED,
    /**
     * An acknowledgement, kept apart from both success and failure.
     */
    ACK,
    FAILED
}
