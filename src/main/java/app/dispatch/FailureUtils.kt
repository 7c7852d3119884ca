/*
 * Converts between Failure values, FailureExceptions and plain exceptions, and inspects them for
 * origin tier, whether a retry stays local, and nested detailed codes. Lookups recurse through
 * wrapped failures and exception causes.
 */
package app.dispatch

import io.renbeza.client.rootCause
import app.ipc.dispatch.BundleException
import app.ipc.dispatch.MessageException
import app.ipc.dispatch.RequestException
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Failures
import io.renbeza.client.Tier

/**
 * Any input that is neither kind yields null.
 */
internal fun Any?.asFailure() = when (this) {
    is Failure -> this
    is FailureException -> this.failure
    else -> null
}

/**
 * When the failure's origin differs from tier, returns a new exception around a DetailedFailure
 * copied from the failure; otherwise returns the receiver.
 */
internal fun FailureException.withTier(tier: Tier) =
        failure.let { if (it.origin != tier) FailureException(
            request,
            DetailedFailure(it as DetailedFailure)
        ) else this }

/**
 * The outer code is fixed at 320; the argument becomes the detailed code.
 */
internal fun IllegalArgumentException.asFailureException(code: Int, request: ClientRequest? = null) = FailureException(
        request,
        DetailedFailure(
            code = 320,
            detailedCode = code,
            message = this.message,
            error = this
        ))

/**
 * With lookupRoot, a non-null origin on the root cause wins over the failure's own origin. A
 * retryable MessageException counts as remote.
 */
internal fun Any?.originOf(default: Tier? = Tier.LOCAL, lookupRoot: Boolean = false): Tier? = when (this) {
    is Failure -> lookupRoot.let { recursive ->
        if (recursive) this.rootCause()?.origin?.let { return it }
        this.origin
    }
    is FailureException -> failure.originOf(default, lookupRoot)
    is MessageException -> if (isRetryable()) Tier.REMOTE else Tier.LOCAL
    is BundleException -> Tier.REMOTE
    is RequestException -> Tier.LOCAL
    else -> default
}
internal fun Failures.failureDescription(code: Int, useUniqueName: Boolean = false): String =
    FailureDescriptions.INSTANCE.describeFailure(code, useUniqueName)

internal val Failure.isFailureNotLocalRetry
    get() = (this as? DetailedFailure).let { (it?.isRetryable).notLocalRetry(origin) }

internal fun Boolean?.isNotLocalRetry(tier: Tier) = notLocalRetry(tier)

/**
 * Returns false only when retryable is exactly true and the tier is local; a null tier counts as
 * not local.
 */
private fun Boolean?.notLocalRetry(tier: Tier?) = this != true || tier?.local != true

/**
 * Searches a DetailedFailure's error and a FailureException's failure and cause. An exception that
 * is its own cause ends the recursion.
 */
internal fun Any?.hasDetailedCode(code: Int): Boolean = when (this) {
    null -> false
    is DetailedFailure ->
        if ((detailedCode != null && detailedCode == code) ||
                this.error.hasDetailedCode(code)) true
        else false
    is FailureException ->
        if (this.failure.hasDetailedCode(code) ||
                this.cause.hasDetailedCode(code)) true
        else false
    is Exception ->
        if (cause == null || this === cause) {
            false
        } else {
            cause.hasDetailedCode(code)
        }
    else -> false
}
/**
 * A Failure becomes an exception; any other non-throwable becomes its string form.
 */
internal fun Any?.toSerializable(): Any? = when {
    this == null -> null
    this is Throwable -> this
    this is Failure -> this.asFailureException()
    else -> this.toString()
}
/**
 * Only DetailedFailure is converted; other Failure kinds yield null.
 */
internal fun Any?.asThrowable(): Throwable? = when (this) {
    is Throwable -> this
    is DetailedFailure -> asFailureException()
    else -> null
}
