@file:JvmName("FailureUtil")

package io.renbeza.client

/**
 * Searches the failure, its error, and exception causes recursively; a cause pointing at itself
 * stops the walk.
 */
fun hasFailureCode(value: Any?, code: Int): Boolean {
	return when (value) {
		null -> false
		is Failure -> value.code == code || hasFailureCode(value.error, code)
		is FailureException -> hasFailureCode(value.failure, code) || hasFailureCode(value.cause, code)
		is Exception -> value.cause !== value && hasFailureCode(value.cause, code)
		else -> false
	}
}

/**
 * Follows nested FailureException failures down; returns this when no deeper failure exists, or
 * null for a null receiver.
 */
fun Failure?.rootCause(): Failure? {
	var cause = ((this?.error as? FailureException)?.failure)?.run {
		if (this != this@rootCause) rootCause() else this@rootCause
	}
	if (cause == null) cause = this
	return cause
}
