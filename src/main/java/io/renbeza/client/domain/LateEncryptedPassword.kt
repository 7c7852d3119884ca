package io.renbeza.client.domain

import app.util.SecureRandoms
import io.renbeza.client.RenbezaKey
import io.renbeza.client.fromCharArray
import io.renbeza.client.meta.InternalRenbezaApi

/**
 * A Renbeza API password. Upon instantiation the password is not encrypted into a submittable
 * token until the [encrypt] function is invoked.
 */
class LateEncryptedPassword: RenbezaPassword {

    /**
     * See [RenbezaPassword]
     */
    constructor(
            password: CharArray,
            wipe: Boolean = true,
    ): this(password.fromCharArray(wipe))

    /**
     * See [RenbezaPassword]
     */
    constructor(
            password: IntArray,
    ): super(password)

    /**
     * Copy constructor.
     */
    @InternalRenbezaApi
    constructor(password: LateEncryptedPassword): this(SecureRandoms.copyInts(password.password, true))

    /**
     * Encrypts this password into a token for a given [key].
     */
    fun encrypt(key: RenbezaKey): EncryptedPassword =
            EncryptedPassword(key.encrypt(password), key)

}
