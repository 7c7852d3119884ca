package app.ipc.dispatch

/**
 * Gets the reply to a scheduled request, or the error that ended it.
 */
typealias RequestCallback = MessengerClient.(request: RequestState2?, error: Exception?) -> Unit
