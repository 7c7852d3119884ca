package app.ipc.dispatch

/**
 * No reply came to [state] within [delay] milliseconds.
 */
class ProgressException(val state: RequestState2, val delay: Long) : RequestException("No reply to $state within $delay ms")
