/*
 * Holds a password as the IntArray made by fromByteArray, together with the name of the key it was
 * encrypted with. That name is given directly or taken from a RenbezaKey.
 */
package io.renbeza.client.domain

import io.renbeza.client.fromByteArray
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyTypes

class EncryptedPassword private constructor(
	password: IntArray,
	val name: String,
) : RenbezaPassword(password) {

	@Throws(IllegalArgumentException::class)
	constructor(
		password: ByteArray,
		key: RenbezaKey,
		markEncrypted: Boolean = true,
	) : this(password.fromByteArray(markEncrypted), name(key))

	/**
	 * A password encrypted elsewhere, e.g. on the POS server, with the key of the given [name].
	 */
	constructor(
		password: ByteArray,
		name: String,
		markEncrypted: Boolean = true,
	) : this(password.fromByteArray(markEncrypted), name)

	private companion object {

		@Throws(IllegalArgumentException::class)
		fun name(key: RenbezaKey): String {
			// A key of any type other than PASSWORD throws, and no object is built.
			if (key.type != RenbezaKeyTypes.PASSWORD) throw IllegalArgumentException("!$key")
			return key.name
		}

	}

}
