/*
 * Password base whose final toString never shows the password.
 */
package io.renbeza.client.domain

sealed class RenbezaPassword(val password: IntArray) {
	final override fun toString() = ""
}
