/*
 * Keeps one shared BatchType per hexadecimal digit character; lowercase a to f are folded to
 * uppercase, so equality and hashing only ever see '0' to '9' and 'A' to 'F'.
 */
package io.renbeza.client.domain

import io.renbeza.client.fromHexArray
import java.util.concurrent.ConcurrentHashMap

class BatchType private constructor(private val code: Char) {

	companion object Types {
		/**
		 * At most sixteen keys can ever be stored: one for each accepted character.
		 */
		private val instances = ConcurrentHashMap<Char, BatchType>(16, 1.0f)

		@Throws(IllegalArgumentException::class)
		fun of(code: Char): BatchType = when (code) {
			in '0'..'9' -> {
				instances.getOrPut(code) { BatchType(code) }
			}
			in 'A'..'F' -> {
				instances.getOrPut(code) { BatchType(code) }
			}
			in 'a'..'f' -> {
				// Folding before getOrPut makes 'b' and 'B' share one key and one cached instance.
				val upperCaseCode = code.toUpperCase()
				instances.getOrPut(upperCaseCode) { BatchType(upperCaseCode) }
			}
			else -> throw IllegalArgumentException("!$code")
		}

		/**
		 * Only the first character is used, so "7X" gives the type for '7'; null or blank input
		 * gives null instead of throwing.
		 */
		fun of(code: String?): BatchType? = if (code.isNullOrBlank()) null else of(code[0])
	}

	private val value: Int = charArrayOf('0', code).fromHexArray()[0]

	override fun equals(other: Any?): Boolean {
		return other is BatchType && when {
			other === this -> true
			else -> this.code == other.code
		}
	}

	override fun hashCode(): Int = this.code.hashCode()

	override fun toString(): String = "$code"
}
