package app.crypto.constants

import app.ipc.dispatch.Size2

/**
 * The text form of a message id.
 */
object CodeFormatter {

    fun formatKey(id: Size2): String = "${id.width}/${id.height}"
}
