package app.crypto.constants

import app.ipc.dispatch.Size2

/**
 * Ids of the requests sent to the Renbeza app; store and fetch carry the key id as height.
 */
class RequestCodes private constructor() {

    companion object DEFAULT {
        val join = Size2(101, 0)
        val leave = Size2(102, 0)
        val fetch = Size2(103, 0)
        val store = Size2(104, 0)
        val primaryAckId = Size2(105, 0)
        val secondaryAckId = Size2(106, 0)
        private val queryId = Size2(107, 0)
        private val pingId = Size2(108, 0)

        /** Opens a session. */
        fun handshake() = join

        /** Tells the Renbeza app why the session ends or failed. */
        fun status() = leave

        /** Hands the Renbeza app a list of entries, such as log lines. */
        fun query() = queryId

        /** Asks the Renbeza app whether the session is still alive. */
        fun ping() = pingId
    }
}
