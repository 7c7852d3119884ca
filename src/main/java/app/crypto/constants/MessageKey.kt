/*
 * Typed bundle key whose equality and hash use both the key string and the value class, so equal
 * names with different types are different keys; toString gives the key, or "null".
 */
package app.crypto.constants

import app.ipc.dispatch.BundleKey

class MessageKey<T>(override val key: String?, override val type: Class<T>) : BundleKey<T> {
    override fun equals(other: Any?): Boolean {
        var result = this === other
        if (!result) {
            result = other is MessageKey<*>
            result = result && key == (other as MessageKey<*>).key && type == other.type
        }
        return result
    }

    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return key.toString()
    }
}
