package app.ipc.dispatch

/**
 * The Renbeza app does not know the request it was sent.
 */
class UnknownRequestException(message: String?) : RequestException(message)
