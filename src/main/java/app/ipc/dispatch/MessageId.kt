package app.ipc.dispatch

import app.crypto.constants.CodeFormatter
import kotlin.LazyThreadSafetyMode

/**
 * Identifier made of two ints. Its string form is computed lazily and cached.
 */
data class MessageId(val width: Int, val height: Int) {

    /**
     * Not synchronized; concurrent first calls may format twice, which is harmless for an
     * immutable pair.
     */
    private val label: String by lazy(LazyThreadSafetyMode.NONE) {
        CodeFormatter.formatKey(this)
    }

    /**
     * The cached label, such as "104/7", is what logs and string keys see.
     */
    override fun toString(): String = label

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageId) return false
        // Both fields must match: (1, 0) and (0, 31) differ here although both hash to 31.
        return width == other.width && height == other.height
    }

    /**
     * Matches equals on both fields; e.g. 2 and 3 give 2 * 31 + 3 = 65.
     */
    override fun hashCode(): Int = width * 31 + height
}
