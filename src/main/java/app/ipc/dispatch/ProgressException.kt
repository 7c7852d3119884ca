package app.ipc.dispatch

/**
 * No reply came to [state] within [delay] milliseconds.
 */
class ProgressException(val state: IpcMessage, val delay: Long) : RequestException("No reply to $state within $delay ms")
