package app.crypto.constants

import app.ipc.dispatch.Size2

/**
 * Ids of the notifications the Renbeza app sends while a request runs.
 */
class NotifyCodes private constructor() {

    companion object DEFAULT {
        val notifyCode = Size2(301, 0)
        val requestEvent = Size2(302, 0)
        val amountEvent = Size2(303, 0)
        val statusEvent = Size2(304, 0)
        val valueEvent = Size2(305, 0)
        val resultEvent = Size2(306, 0)
        val presence = Size2(307, 0)
        /** The loyalty event, which the marshaller reads as [amountEvent]. */
        val typing = amountEvent
        val broadcast = Size2(309, 0)
        val delivered = Size2(310, 0)
        val system = Size2(311, 0)
        val warning = Size2(312, 0)
        val error = Size2(313, 0)
        val maintenance = Size2(314, 0)
        val read = Size2(315, 0)
    }
}
