package app.crypto.constants

import app.ipc.dispatch.MessageId

/**
 * Ids of the responses the Renbeza app sends back.
 */
class ResponseCodes private constructor() {

    /**
     * Widths run from 201 to 209 and height is always 0.
     */
    companion object DEFAULT {
        val syncCode = MessageId(201, 0)
        val readCode = MessageId(202, 0)
        val stores = MessageId(203, 0)
        val store = MessageId(204, 0)
        val login = MessageId(205, 0)
        val size = MessageId(206, 0)
        val resize = MessageId(207, 0)
        val value = MessageId(208, 0)
        val result = MessageId(209, 0)
    }
}
