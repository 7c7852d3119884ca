package app.crypto.constants

import app.ipc.dispatch.MessageId

/**
 * The text form of a message id.
 */
object CodeFormatter {

    /**
     * Width, then height, joined by a slash: MessageId(104, 7) gives "104/7".
     */
    fun formatKey(id: MessageId): String = "${id.width}/${id.height}"
}
