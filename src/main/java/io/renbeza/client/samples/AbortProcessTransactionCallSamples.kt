/*
 * Starts payment, refund, cancellation and loyalty transactions through their Caller objects, then
 * tries to abort each one after a delay and logs how the attempt turned out. Each sample stores
 * the returned Request in an AtomicReference that the result callback reads later, so the callback
 * can tell whether an abort was attempted. The log*Result methods all sort an outcome the same
 * way: success with or without an abort attempt, no request available, one of two failure codes, a
 * failed abort attempt, or a plain failure. Abort results arrive either through a
 * RequestHandlerOnAbort callback object or a handler passed to abort.
 */
package io.renbeza.client.samples

import io.renbeza.client.CallerCallback
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction

import java.util.concurrent.atomic.AtomicReference

/**
 * Process transaction call samples with abort logic.
 */
@Suppress("unused")
object AbortProcessTransactionCallSamples {

    /**
     * Logs the result of a cancellation, taking the abort attempt of the request into account.
     *
     * Aborted requests end up with failure 800 result code. [Request.abort] returns whether an
     * abort attempt has been initiated, and [Request.abortAttempted] is not null once an attempt
     * has been made.
     */
    fun logCancellationResult(
        requestRef: AtomicReference<Request?>,
        log: Logger,
        transaction: Transaction?,
        failure: Failure?
    ) {
        // Falls back to a placeholder so the log line still has something to print when no
        // transaction is delivered.
        val output = transaction ?: "no transaction"
        // The reference is set only after call returns, so a callback that fires before that point
        // sees null here.
        val request = requestRef.get()

        // Without a failure, a non-null abortAttempted means an abort was tried but the
        // cancellation still completed.
        if (failure == null) {
            if (request?.abortAttempted != null) {
                log("Processed cancellation, abort attempt unsuccessful: %s", output)
            } else {
                log("Processed cancellation: %s", output)
            }
        } else {
            // A null request lands here, either because call returned null or because the callback
            // ran before requestRef was set.
            if (request == null) {
                log(failure.asFailureException(), "Could not get request id for cancellation")
            } else {
                // The failure-code branches come before the abortAttempted check, so a request
                // that was aborted with code 800 is logged as aborted, not as a failed abort
                // attempt.
                when {
                    failure.code == 800 -> {
                        log(failure.asFailureException(), "Cancellation aborted by POS app: %s", output)
                    }
                    failure.code == 900 -> {
                        log(failure.asFailureException(), "Cancellation cancelled in Tillwave app: %s", output)
                    }
                    // Any other failure code after an abort attempt counts as an abort that did
                    // not take effect.
                    request.abortAttempted != null -> {
                        log(
                            failure.asFailureException(),
                            "Could not process cancellation, abort attempt unsuccessful: %s", output
                        )
                    }
                    else -> {
                        log(
                            failure.asFailureException(),
                            "Could not process cancellation: %s", output
                        )
                    }
                }
            }
        }
    }

    /**
     * Example: Sample to make cancellation abort attempt feasible.
     */
    fun abortCancelTransactionSample(
        client: Client,
        recordId: String? = null,
        abortDelay: Long = 2000
    ): Request? {

        val log = client.log
        // Shared with the callback so it can read the request that call returns; starts empty.
        val requestRef = AtomicReference<Request?>()

        // The trailing lambda is the result callback and receives either a transaction or a
        // failure.
        val request = CancelTransaction.Caller.call(
            transactionManager = client.transactionManager,

            recordId = recordId
        ) { transaction, failure ->
            logCancellationResult(requestRef, log, transaction, failure)
        }
        // Must follow call because the Request only exists once call returns.
        requestRef.set(request)

        // A null request means nothing was started, so there is nothing to abort and no delay is
        // scheduled.
        if (request != null) {
            log("Got request id for cancellation: %s -> %s", request.id, request.action)

            // The abort attempt runs later through SamplesUtil.randomDelay, using abortDelay (2000
            // by default), so the transaction has time to get under way.
            SamplesUtil.randomDelay(abortDelay) {
                if (request.abort(abortCode = 42, abortMessage = "POS app abort")) {
                    // Abort attempted state
                    log("Cancellation abort attempted: %s", request)
                } else {
                    // Abort not attempted
                    log("Cannot abort cancellation: %s", request)
                }
            }
        }
        return request
    }

    /**
     * Example: Sample to demonstrate abort with loyalty transactions.
     */
    fun abortLoyaltyTransactionSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null,
        abortDelay: Long = 2000
    ): Request? {

        val log = client.log
        // Read by the callback object below and filled in only after
        // LoyaltyTransaction.Caller.call returns.
        val requestRef = AtomicReference<Request?>()

        // Asks for half of the given amount
        val askAmount = LoyaltyTransactionOnAmount { request, _, callback ->
            callback(request, amount / 2)
        }

        // One object serves both as the result callback and as the abort handler, so passing it as
        // callback also delivers the abort outcome through onAbort.
        val callback = object : CallerCallback<Transaction>, RequestHandlerOnAbort {
            // successful tells whether the abort was granted; the failure is logged as well
            // because it may describe the abort outcome.
            override fun onAbort(request: Request, successful: Boolean, failure: Failure?) {
                if (successful) {
                    log(
                        "Abort granted for request for loyalty payment: %s -> %s",
                        request,
                        failure
                    )
                } else {
                    log("Abort not granted for request for loyalty payment: %s", request)
                }
            }

            override fun invoke(transaction: Transaction?, failure: Failure?) {

                val output = transaction ?: "no transaction"
                // May be null if this result comes in before requestRef.set runs after the call.
                val request = requestRef.get()

                if (failure == null) {
                    if (request?.abortAttempted != null) {
                        log("Processed loyalty payment, abort attempt unsuccessful: %s", output)
                    } else {
                        log("Processed loyalty payment: %s", output)
                    }

                } else {
                    if (request == null) {
                        log(
                            failure.asFailureException(),
                            "Could not get request id for loyalty payment"
                        )
                    } else {
                        // Same order as logCancellationResult, except the second failure code
                        // checked is 1100 rather than 900.
                        when {
                            failure.code == 800 -> {
                                log(
                                    failure.asFailureException(),
                                    "Loyalty payment aborted by POS app: %s", output
                                )
                            }
                            failure.code == 1100 -> {
                                log(
                                    failure.asFailureException(),
                                    "Loyalty payment cancelled in Tillwave app: %s", output
                                )
                            }
                            request.abortAttempted != null -> {
                                log(
                                    failure.asFailureException(),
                                    "Could not process loyalty payment, abort attempt unsuccessful: %s", output
                                )
                            }
                            else -> {
                                log(
                                    failure.asFailureException(),
                                    "Could not process loyalty payment: %s", output
                                )
                            }
                        }
                    }
                }
            }
        }

        // askAmount is consulted for the loyalty amount, and the callback object gets both the
        // transaction result and the abort notification.
        val request = LoyaltyTransaction.Caller.call(
            transactionManager = client.transactionManager,
            askAmount = askAmount,

            amount = amount,
            scheme = scheme,
            callback = callback
        )
        // Must follow the call so the callback can read the request later; results that arrive
        // earlier see null.
        requestRef.set(request)

        if (request != null) {
            log("Got request id for loyalty payment: %s -> %s", request.id, request.action)

            // This abort call passes no handler of its own; the abort outcome reaches the callback
            // object's onAbort.
            SamplesUtil.randomDelay(abortDelay) {
                if (request.abort(abortCode = 42, abortMessage = "POS app abort")) {
                    // Abort attempted state
                    log("Loyalty payment abort attempted: %s", request)
                } else {
                    // Abort not attempted
                    log("Cannot abort loyalty payment: %s", request)
                }
            }
        }
        return request
    }

    /**
     * Example: Sample to make payment abort attempt feasible.
     */
    fun abortPaymentTransactionSample(
        client: Client,
        amount: Amount,
        abortDelay: Long = 2000
    ): Request? {

        val log = client.log
        val requestRef = AtomicReference<Request?>()

        // The lambda sends the outcome to logPaymentResult along with the shared reference.
        val request = PaymentTransaction.Caller.call(
            transactionManager = client.transactionManager,

            amount = amount
        ) { transaction, failure ->
            logPaymentResult(requestRef, log, transaction, failure)
        }
        // Set only after call returns; logPaymentResult treats an unset reference as having no
        // request id.
        requestRef.set(request)

        if (request != null) {
            log("Got request id for payment: %s -> %s", request.id, request.action)

            // Deferred abort attempt; the Boolean result shows only whether an attempt started,
            // not whether it succeeded.
            SamplesUtil.randomDelay(abortDelay) {
                if (request.abort(abortCode = 42, abortMessage = "POS app abort")) {
                    // Abort attempted state
                    log("Payment abort attempted: %s", request)
                } else {
                    // Abort not attempted
                    log("Cannot abort payment: %s", request)
                }
            }
        }
        return request
    }

    /**
     * Sorts a payment outcome in the same order as logCancellationResult, but checks failure code
     * 1100 instead of 900.
     */
    fun logPaymentResult(
        requestRef: AtomicReference<Request?>,
        log: Logger,
        transaction: Transaction?,
        failure: Failure?
    ) {
        val output = transaction ?: "no transaction"
        // Read when the result arrives, which may be before abortPaymentTransactionSample has
        // stored the request.
        val request = requestRef.get()

        if (failure == null) {
            if (request?.abortAttempted != null) {
                log("Processed payment, abort attempt unsuccessful: %s", output)
            } else {
                log("Processed payment: %s", output)
            }
        } else {
            if (request == null) {
                log(failure.asFailureException(), "Could not get request id for payment")
            } else {
                // The code checks come first, so an abort attempt that ends with 800 or 1100 is
                // logged by code, not as an unsuccessful attempt.
                when {
                    failure.code == 800 -> {
                        log(failure.asFailureException(), "Payment aborted by POS app: %s", output)
                    }
                    failure.code == 1100 -> {
                        log(failure.asFailureException(), "Payment cancelled in Tillwave app: %s", output)
                    }
                    request.abortAttempted != null -> {
                        log(
                            failure.asFailureException(),
                            "Could not process payment, abort attempt unsuccessful: %s", output
                        )
                    }
                    else -> {
                        log(failure.asFailureException(), "Could not process payment: %s", output)
                    }
                }
            }
        }
    }


    /**
     * Example: Sample to make refund abort attempt feasible.
     */
    fun abortRefundTransactionSample(
        client: Client,
        amount: Amount,
        abortDelay: Long = 2000
    ): Request? {

        val log = client.log
        val requestRef = AtomicReference<Request?>()

        // The result lambda sends the outcome to logRefundResult with the shared reference.
        val request = RefundTransaction.Caller.call(
            transactionManager = client.transactionManager,

            amount = amount
        ) { transaction, failure ->
            logRefundResult(requestRef, log, transaction, failure)
        }
        // Set after call returns; earlier callbacks see null and log that the request id is
        // missing.
        requestRef.set(request)

        if (request != null) {
            log("Got request id for refund: %s -> %s", request.id, request.action)

            SamplesUtil.randomDelay(abortDelay) {
                // Unlike the other samples, the abort handler is passed directly to abort, and it
                // reports through logAbortResult whether the abort was granted.
                if (request.abort(abortCode = 42, abortMessage = "POS app abort") { abortedRequest, successful, failure ->
                        logAbortResult(log, abortedRequest, successful, failure)
                    }) {
                    // Abort attempted state
                    log("Refund abort attempted: %s", request)
                } else {
                    // Abort not attempted
                    log("Cannot abort refund: %s", request)
                }
            }
        }
        return request
    }

    /**
     * Same sorting as logPaymentResult, with refund wording: success, missing request, code 800,
     * code 1100, failed abort attempt, plain failure.
     */
    fun logRefundResult(
        requestRef: AtomicReference<Request?>,
        log: Logger,
        transaction: Transaction?,
        failure: Failure?
    ) {
        val output = transaction ?: "no transaction"
        val request = requestRef.get()

        if (failure == null) {
            if (request?.abortAttempted != null) {
                log("Processed refund, abort attempt unsuccessful: %s", output)
            } else {
                log("Processed refund: %s", output)
            }
        } else {
            if (request == null) {
                log(failure.asFailureException(), "Could not get request id for refund")
            } else {
                // Code-based branches first, then the abortAttempted check, then the plain
                // failure.
                when {
                    failure.code == 800 -> {
                        log(failure.asFailureException(), "Refund aborted by POS app: %s", output)
                    }
                    failure.code == 1100 -> {
                        log(failure.asFailureException(), "Refund cancelled in Tillwave app: %s", output)
                    }
                    request.abortAttempted != null -> {
                        log(
                            failure.asFailureException(),
                            "Could not process refund, abort attempt unsuccessful: %s", output
                        )
                    }
                    else -> {
                        log(failure.asFailureException(), "Could not process refund: %s", output)
                    }
                }
            }
        }
    }

    /**
     * Used only as the refund abort handler, so its messages mention refunds; the failure is
     * logged next to a granted abort.
     */
    fun logAbortResult(log: Logger, request: Request, successful: Boolean, failure: Failure?) {
        if (successful) {
            log("Abort granted for request for refund: %s -> %s", request, failure)
        } else {
            log("Abort not granted for request for refund: %s", request)
        }
    }

}
