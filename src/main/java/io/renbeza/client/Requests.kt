package io.renbeza.client

/**
 * processing tells whether requests are still being handled while iterating.
 */
interface Requests : Iterable<Any> {
	val processing: Boolean
}
