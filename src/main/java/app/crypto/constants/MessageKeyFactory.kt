package app.crypto.constants

/**
 * Makes the bundle keys of the key tables. A key's name is the hex form of its id; each name made
 * is added to the table's set of loaded names.
 */
object MessageKeyFactory {

    @JvmStatic
    fun <T> createKey(id: Int, loaded: MutableSet<String>?, type: Class<T>): MessageKey<T> {
        // Unsigned lowercase hex with no prefix: id 255 gives "ff" and -1 gives "ffffffff".
        val key = Integer.toHexString(id)
        // A null set records nothing.
        loaded?.add(key)
        return MessageKey(key, type)
    }

    @JvmStatic
    fun createKey(id: Int, loaded: MutableSet<String>?): MessageKey<String> = createKey(id, loaded, String::class.java)
}
