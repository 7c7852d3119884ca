/*
 * Describes a failed result: where and in which version it arose, its codes and messages, the
 * error and value behind it, and the request it belongs to. It can be thrown, wrapped as an
 * exception or rendered as output.
 */
package io.renbeza.client

interface Failure : Output {

	val origin: Tier?
	val version: String?
	val fullVersion: String?

	val code: Int
	val detailedCode: Int?
	val failureMessage: String?

	val error: Throwable?
	val value: Any?

	val callbackId: Int?
	val requestId: String?
	val requestCode: Long?

	val message: String?

	fun raiseFailureException(request: Request? = null): Nothing
	fun asFailureException(): FailureException
	fun asFailureException(request: Request?): FailureException

	operator fun <R> get(type: Class<R>): R?
	override fun <T> toOutput(type: OutputType<T>, style: Int?, indent: Int?, newline: String?): T

}
