package app.crypto.constants

import app.ipc.dispatch.MessageId

/**
 * Ids of the requests sent to the Renbeza app; store and fetch carry the key id as height.
 */
class RequestCodes private constructor() {

    /**
     * Height is 0 here; store and fetch carry the key id as height instead, and
     * ChunkCodec.encodeId keeps only its low 16 bits.
     */
    companion object DEFAULT {
        val join = MessageId(101, 0)
        val leave = MessageId(102, 0)
        val fetch = MessageId(103, 0)
        val store = MessageId(104, 0)
        val primaryAckId = MessageId(105, 0)
        val secondaryAckId = MessageId(106, 0)
        /**
         * Private, so callers reach these only through query() and ping().
         */
        private val queryId = MessageId(107, 0)
        private val pingId = MessageId(108, 0)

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
