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

/**
 * The root failure of the first [FailureException] in the cause chain of this throwable, or null.
 */
fun Throwable?.rootCause(): Failure? =
	generateSequence(this) { it.cause.takeIf { cause -> cause !== it } }
		.firstNotNullOfOrNull { (it as? FailureException)?.failure }
		.rootCause()

/**
 * Destructures a failure as (requestId, requestCode, code, detailedCode, message, origin, version,
 * error, failureMessage); a failure without origin arose locally.
 */
operator fun Failure.component1() = requestId
operator fun Failure.component2() = requestCode
operator fun Failure.component3() = code
operator fun Failure.component4() = detailedCode
operator fun Failure.component5() = message
operator fun Failure.component6() = origin ?: Tier.LOCAL
operator fun Failure.component7() = version
operator fun Failure.component8() = error
operator fun Failure.component9() = failureMessage
