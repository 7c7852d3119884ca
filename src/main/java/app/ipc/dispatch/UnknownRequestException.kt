package app.ipc.dispatch

/**
 * The Renbeza app does not know the request it was sent.
 */
class UnknownRequestException(message: String?) : RequestException(message) {
    /**
     * The failure comes from the peer, which did not know the request.
     */
    override fun isRemote(): Boolean = true
}
