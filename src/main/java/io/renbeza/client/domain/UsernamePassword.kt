/*
 * Holds username and password credentials; the factory wraps raw password bytes in an
 * EncryptedPassword, which only accepts a PASSWORD key.
 */
package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey

class UsernamePassword(
	val username: CharArray,
	val password: RenbezaPassword,
	unlockToken: CharArray?,
) : RenbezaCredentials(unlockToken) {

	companion object Factory {

		fun of(
			username: CharArray,
			password: ByteArray,
			key: RenbezaKey,
			markEncrypted: Boolean,
			unlockToken: CharArray?,
		): UsernamePassword {
			return UsernamePassword(
				username = username,
				password = EncryptedPassword(password, key, markEncrypted),
				unlockToken = unlockToken
			)
		}

	}

	override fun equals(other: Any?): Boolean {
		return other is UsernamePassword && when {
			other === this -> true
			else -> {
				// Arrays are compared by content, so equal usernames held in separate arrays
				// match, and two null tokens match too.
				this.username.contentEquals(other.username)
						&& this.password == other.password
						&& this.unlockToken.contentEquals(other.unlockToken)
			}
		}
	}

	/**
	 * Hashing only the username content stays consistent with equals, which requires equal
	 * usernames.
	 */
	override fun hashCode(): Int = this.username.contentHashCode()
}
