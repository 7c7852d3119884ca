package app.crypto.constants

import app.ipc.dispatch.MessageId

/**
 * Ids of the notifications the Renbeza app sends while a request runs.
 */
class NotifyCodes private constructor() {

    /**
     * Widths run from 301 to 315 and height is always 0; 308 has no constant, since typing reuses
     * amountEvent.
     */
    companion object DEFAULT {
        val notifyCode = MessageId(301, 0)
        val requestEvent = MessageId(302, 0)
        val amountEvent = MessageId(303, 0)
        val statusEvent = MessageId(304, 0)
        val valueEvent = MessageId(305, 0)
        val resultEvent = MessageId(306, 0)
        val presence = MessageId(307, 0)
        /** The loyalty event, which the marshaller reads as [amountEvent]. */
        val typing = amountEvent
        val broadcast = MessageId(309, 0)
        val delivered = MessageId(310, 0)
        val system = MessageId(311, 0)
        val warning = MessageId(312, 0)
        val error = MessageId(313, 0)
        val maintenance = MessageId(314, 0)
        val read = MessageId(315, 0)
    }
}
