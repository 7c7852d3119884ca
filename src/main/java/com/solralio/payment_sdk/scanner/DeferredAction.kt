package com.solralio.payment_sdk.scanner

/**
 * Open or close requested while the opposite transition of the camera was still running.
 */
enum class DeferredAction {
    /**
     * NONE means nothing is queued once the running transition completes.
     */
    NONE,
    OPEN_AFTER_CLOSE,
    CLOSE_AFTER_OPEN
}
