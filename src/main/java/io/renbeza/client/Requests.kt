package io.renbeza.client

/**
 * processing tells whether requests are still being handled while iterating.
 */
interface Requests : Iterable<Any> {
	val processing: Boolean

	/**
	 * The processed request with the given [requestId], or null.
	 */
	fun processed(requestId: String?): Processed? =
		requestId?.let { id -> firstOrNull { it is Processed && it.requestId == id } as Processed? }
}
