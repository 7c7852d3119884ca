package app.crypto.constants

import app.ipc.dispatch.Size2

/**
 * Ids of the responses the Renbeza app sends back.
 */
class ResponseCodes private constructor() {

    companion object DEFAULT {
        val syncCode = Size2(201, 0)
        val readCode = Size2(202, 0)
        val stores = Size2(203, 0)
        val store = Size2(204, 0)
        val login = Size2(205, 0)
        val size = Size2(206, 0)
        val resize = Size2(207, 0)
        val value = Size2(208, 0)
        val result = Size2(209, 0)
    }
}
