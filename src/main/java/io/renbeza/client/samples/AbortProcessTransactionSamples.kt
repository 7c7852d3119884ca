/*
 * Runs sample transactions through the client's transaction manager to show how an abort is
 * requested and how its outcome is reported. Each public sample builds a transaction
 * (cancellation, loyalty payment, payment or refund) whose callbacks log success or sort a failure
 * into a message. It then hands that transaction to transactionManager.requestFor with a lambda
 * that receives the Request. For cancellation, payment and refund, that lambda calls a process
 * helper, which schedules a request-specific action through SamplesUtil.randomDelay and then calls
 * request.process(). The loyalty sample instead tries its abort inside onAmount, and every result
 * callback branches on request.abortAttempted.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction

internal object AbortProcessTransactionSamples {

    /**
     * No delayed action is scheduled for loyalty payments, because their abort is tried from
     * onAmount in the transaction itself; this helper only logs the id and starts processing.
     */
    fun processLoyaltyPayment(log: Logger, loyaltyPayment: LoyaltyTransaction, request: Request) {
        log("Got request id for loyalty payment: %s -> %s", request.id, loyaltyPayment)
        request.process()
    }

    fun processCancellation(log: Logger, cancellation: CancelTransaction, timeout: Long, request: Request) {
        log("Got request id for cancellation: %s -> %s", request.id, cancellation)
        // The request-specific action is handed to randomDelay along with the caller's timeout
        // before process() runs, and it is built from the same request and logger so it can act on
        // this request.
        SamplesUtil.randomDelay(timeout, CancellationRequestAction(request, log))
        request.process()
    }

    fun processPayment(log: Logger, payment: PaymentTransaction, timeout: Long, request: Request) {
        log("Got request id for payment: %s -> %s", request.id, payment)
        // Same order as processCancellation: first schedule the payment action with the timeout,
        // then start processing.
        SamplesUtil.randomDelay(timeout, PaymentRequestAction(request, log))
        request.process()
    }

    fun processRefund(log: Logger, refund: RefundTransaction, timeout: Long, request: Request) {
        log("Got request id for refund: %s -> %s", request.id, refund)
        SamplesUtil.randomDelay(timeout, RefundRequestAction(request, log))
        request.process()
    }

    //
    // samples
    //

    @JvmStatic
    fun abortCancelTransactionSample(client: Client, idAndReference: String? = null, timeout: Long = 2000): Boolean {
        // idAndReference becomes the cancellation's requestId and defaults to null; timeout
        // defaults to 2000 and is passed to the delayed cancellation action, and the result of
        // requestFor is returned as is.
        val log = client.log

        val cancellation: CancelTransaction = object : CancelTransaction {

            override val requestId: String? = idAndReference

            override fun onSuccess(request: Request, transaction: Transaction) {
                // A success that arrives while abortAttempted is set is logged as an abort attempt
                // that did not take effect, not as a plain success.
                val abortPerformedInfo = if (request.abortAttempted != null) "Processed cancellation, abort attempt unsuccessful" else "Processed cancellation"
                log("$abortPerformedInfo: %s -> %s", transaction.state, transaction)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {

                // The branches are checked in order, and once request == null has been ruled out,
                // the smart cast lets the abortAttempted branch dereference request directly.
                val failureType = when {
                    request == null -> "Could not get request id for cancellation"
                    // Code 800 is reported as an abort from the POS app and 900 as a cancel in the
                    // Renbeza app; other codes fall through to the abort-attempt check.
                    failure.code == 800 -> "Cancellation aborted by POS app"
                    failure.code == 900 -> "Cancellation cancelled in Renbeza app"
                    request.abortAttempted != null -> "Could not process cancellation, abort attempt unsuccessful"
                    else -> "Could not process cancellation"
                }
                // asFailureException takes the possibly null request, and the attached transaction
                // is looked up by class, falling back to "no transaction". For example:
                // "Cancellation aborted by POS app: <requestId> -> 800/<detailedCode> - <message>:
                // no transaction".
                log(
                    failure.asFailureException(request),
                    "%s: %s -> %d/%d - %s: %s",
                    failureType,
                    failure.requestId,
                    failure.code,
                    failure.detailedCode,
                    failure.message,
                    failure[Transaction::class.java] ?: "no transaction"
                )
            }

        }

        // The lambda receives the Request from the manager and passes it to processCancellation,
        // which schedules the cancellation action before processing starts.
        return client.transactionManager.requestFor(cancellation) { request ->
            processCancellation(log, cancellation, timeout, request)
        }

    }

    @JvmStatic
    fun abortLoyaltyTransactionSample(client: Client, amount: Amount, wait: Boolean = true): Boolean {
        // With wait set to false, onAmount skips the abort attempt and completes the payment
        // straight away, which gives a run with no abort to compare against.
        val log = client.log

        // A local class lets the transaction also implement RequestHandlerOnAbort and capture both
        // log and wait from the enclosing function.
        class LoyaltyPayment(override val amount: Amount) : LoyaltyTransaction, RequestHandlerOnAbort {

            override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> %s", request, token)
                if (wait) {
                    // When abort returns true, the amount callback is deliberately left uncalled
                    // and the outcome arrives later through onAbort and the result callbacks; when
                    // it returns false, execution falls through and completes the payment
                    // normally.
                    if (callback.abort(request, 42, "POS app abort")) {
                        log("Loyalty payment abort attempted, waiting for Renbeza reply: %s", request)
                        return
                    }
                    log("Cannot abort loyalty payment: %s", request)
                }
                // This line is reached when wait is false or the abort was refused, and it answers
                // with the configured amount divided by 2.
                callback(request, amount / 2)
            }

            /**
             * The failure is logged only when the abort was granted; a refused abort logs just the
             * request.
             */
            override fun onAbort(request: Request, granted: Boolean, failure: Failure) {
                when (granted) {
                    true -> log("Abort granted for request for loyalty payment: %s -> %s", request, failure)
                    false -> log("Abort not granted for request for loyalty payment: %s", request)
                }
            }

            override fun onSuccess(request: Request, transaction: Transaction) {
                val abortPerformedInfo = if (request.abortAttempted != null) "Processed loyalty payment, abort attempt unsuccessful" else "Processed loyalty payment"
                log("$abortPerformedInfo: %s -> %s", transaction.state, transaction)

            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {

                val failureType = when {
                    request == null -> "Could not get request id for loyalty payment"
                    // Unlike the cancellation sample, the cancel in the Renbeza app is matched
                    // here on code 1100 rather than 900.
                    failure.code == 800 -> "Loyalty payment aborted by POS app"
                    failure.code == 1100 -> "Loyalty payment cancelled in Renbeza app"
                    request.abortAttempted != null -> "Could not process loyalty payment, abort attempt unsuccessful"
                    else -> "Could not process loyalty payment"
                }
                log(
                    failure.asFailureException(request),
                    "%s: %s -> %d/%d - %s: %s",
                    failureType,
                    failure.requestId,
                    failure.code,
                    failure.detailedCode,
                    failure.message,
                    failure[Transaction::class.java] ?: "no transaction"
                )
            }

        }

        val loyaltyPayment = LoyaltyPayment(amount)

        // The loyalty request needs no scheduled action, so the lambda only starts processing.
        return client.transactionManager.requestFor(loyaltyPayment) { request ->
            processLoyaltyPayment(log, loyaltyPayment, request)
        }

    }

    @JvmStatic
    fun abortPaymentTransactionSample(client: Client, payAmount: Amount, timeout: Long = 2000): Boolean {
        val log = client.log

        // This has the same callback structure as the loyalty sample, but its amount comes from
        // payAmount and its abort action is scheduled by processPayment.
        val payment: PaymentTransaction = object : PaymentTransaction {

            override val amount: Amount = payAmount

            override fun onSuccess(request: Request, transaction: Transaction) {
                val abortPerformedInfo = if (request.abortAttempted != null) "Processed payment, abort attempt unsuccessful" else "Processed payment"
                log("$abortPerformedInfo: %s -> %s", transaction.state, transaction)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val failureType = when {
                    request == null -> "Could not get request id for payment"
                    failure.code == 800 -> "Payment aborted by POS app"
                    failure.code == 1100 -> "Payment cancelled in Renbeza app"
                    request.abortAttempted != null -> "Could not process payment, abort attempt unsuccessful"
                    else -> "Could not process payment"
                }
                log(
                    failure.asFailureException(request),
                    "%s: %s -> %d/%d - %s: %s",
                    failureType,
                    failure.requestId,
                    failure.code,
                    failure.detailedCode,
                    failure.message,
                    failure[Transaction::class.java] ?: "no transaction"
                )
            }

        }

        return client.transactionManager.requestFor(payment) { request ->
            processPayment(log, payment, timeout, request)
        }

    }

    @JvmStatic
    fun abortRefundTransactionSample(client: Client, refundAmount: Amount, timeout: Long = 2000): Boolean {
        val log = client.log

        // This mirrors the payment sample with refundAmount, including code 1100 for a cancel in
        // the Renbeza app.
        val refund: RefundTransaction = object : RefundTransaction {

            override val amount: Amount = refundAmount

            override fun onSuccess(request: Request, transaction: Transaction) {
                val abortPerformedInfo = if (request.abortAttempted != null) "Processed refund, abort attempt unsuccessful" else "Processed refund"
                log("$abortPerformedInfo: %s -> %s", transaction.state, transaction)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val failureType = when {
                    request == null -> "Could not get request id for refund"
                    failure.code == 800 -> "Refund aborted by POS app"
                    failure.code == 1100 -> "Refund cancelled in Renbeza app"
                    request.abortAttempted != null -> "Could not process refund, abort attempt unsuccessful"
                    else -> "Could not process refund"
                }
                log(
                    failure.asFailureException(request),
                    "%s: %s -> %d/%d - %s: %s",
                    failureType,
                    failure.requestId,
                    failure.code,
                    failure.detailedCode,
                    failure.message,
                    failure[Transaction::class.java] ?: "no transaction"
                )
            }

        }

        // processRefund schedules the refund action with the timeout before it starts processing.
        return client.transactionManager.requestFor(refund) { request ->
            processRefund(log, refund, timeout, request)
        }

    }

}
