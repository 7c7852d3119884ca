@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import app.util.SecureRandoms
import io.renbeza.client.RenbezaKey

//
// Credentials
//

/**
 * Credentials whose [password] is encrypted by the SDK, with the Renbeza key it gets at login.
 */
fun usernamePasswordOf(username: CharArray, password: CharArray, unlockToken: CharArray? = null): UsernamePassword =
        UsernamePassword(username, LateEncryptedPassword(password), unlockToken)

/**
 * Credentials whose [password] is encrypted by the POS app with the given Renbeza [key].
 */
@Throws(IllegalArgumentException::class)
fun usernamePasswordOf(username: CharArray, password: CharArray, key: RenbezaKey, unlockToken: CharArray? = null): UsernamePassword =
        UsernamePassword.of(username, key.encrypt(password), key, true, unlockToken)

/**
 * Credentials whose password was encrypted elsewhere, e.g. on the POS server, with the Renbeza key
 * of the given [name].
 */
@Throws(IllegalArgumentException::class)
fun usernamePasswordOf(username: CharArray, encrypted: ByteArray?, name: String?, unlockToken: CharArray? = null): UsernamePassword {
    // Both the encrypted bytes and the key name are required. The message carries the name, so it
    // reads "!null" when the name is the part missing.
    if (encrypted == null || name == null) throw IllegalArgumentException("!$name")
    return UsernamePassword(username, EncryptedPassword(encrypted, name), unlockToken)
}

/**
 * These credentials with the given [unlockToken], to unlock a locked Renbeza app at login.
 */
operator fun RenbezaCredentials.plus(unlockToken: CharArray): RenbezaCredentials = when (this) {
    is UsernamePassword -> UsernamePassword(username, password, unlockToken)
}

/**
 * Overwrites the secrets of these credentials with random data.
 */
fun RenbezaCredentials.clobber() {
    // The unlock token is overwritten for every kind of credentials, before the username and
    // password.
    unlockToken?.let { SecureRandoms.fillChars(it) }
    if (this is UsernamePassword) {
        SecureRandoms.fillChars(username)
        // The password field is filled with fillInts, while the username is filled with fillChars.
        SecureRandoms.fillInts(password.password)
    }
}
