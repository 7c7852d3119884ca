/*
 * Credentials base whose toString shows only whether a token exists.
 */
package io.renbeza.client.domain

sealed class RenbezaCredentials(val unlockToken: CharArray?) {
	final override fun toString() = "RenbezaCredentials[${System.identityHashCode(this)}; unlock-token: ${unlockToken != null}]"
}
