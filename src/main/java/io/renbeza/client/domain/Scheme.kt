/*
 * Pairs a numeric scheme id with a name; NO_SCHEME uses id 0 and "N/A".
 */
package io.renbeza.client.domain

import app.capabilities.output.SchemeIdentity

class Scheme(
	val id: Int,
	val name: String,
) {

	companion object {
		@JvmField
		val NO_SCHEME = Scheme(0, "N/A")
	}

	override fun equals(other: Any?): Boolean = SchemeIdentity.equalsScheme(this, other)

	override fun hashCode(): Int = SchemeIdentity.hashScheme(this)

	/**
	 * A blank or "N/A" name is left out, so NO_SCHEME prints "0".
	 */
	override fun toString(): String = if (name.notAvailable()) "$id" else "$id:$name"
}
