package io.renbeza.client

/**
 * A key is described by its name and type.
 */
interface RenbezaKey {

    val name: String

    val type: RenbezaKeyType

    /**
     * The instant after which the key is no longer valid.
     */
    val expires: Long

    /**
     * Encrypts [data] with this key; the given values are wiped.
     */
    fun encrypt(data: IntArray): ByteArray

}
