package io.renbeza.client

/**
 * A key is described by its name and type.
 */
interface RenbezaKey {

    val name: String

    /**
     * encrypt(data) wipes its argument; encrypt(password) converts first and leaves the char array
     * as it is.
     */
    val type: RenbezaKeyType

    /**
     * The instant after which the key is no longer valid.
     */
    val expires: Long

    /**
     * Encrypts [data] with this key; the given values are wiped.
     */
    fun encrypt(data: IntArray): ByteArray

    /**
     * Encrypts the UTF-8 bytes of [password] with this key; [password] itself is left as it is.
     */
    fun encrypt(password: CharArray): ByteArray = encrypt(password.fromCharArray(false))

}
