package app.ipc.dispatch

/**
 * Gets the reply to a scheduled request, or the error that ended it.
 */
typealias RequestCallback = MessengerClient.(request: IpcMessage?, error: Exception?) -> Unit
