package io.renbeza.client.samples

import io.renbeza.client.Logger
import io.renbeza.client.Request
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Helpers shared by the samples.
 */
internal object SamplesUtil {

    /**
     * A single daemon thread, so pending sample actions never keep the process alive and they run
     * one at a time.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "renbeza-samples").apply { isDaemon = true }
    }

    /**
     * Runs [action] on a background thread after a random delay of less than [maxDelay] ms.
     */
    fun randomDelay(maxDelay: Long, action: Runnable) {
        // Random.nextLong(0) throws, so the bound is at least 1. A maxDelay of 0 or less runs the
        // action with no delay.
        scheduler.schedule(action, Random.nextLong(maxDelay.coerceAtLeast(1L)), TimeUnit.MILLISECONDS)
    }
}

/**
 * Tries to abort the [request] of a [name] transaction, logging whether the abort was attempted.
 */
internal abstract class AbortRequestAction(private val request: Request, private val log: Logger, private val name: String) : Runnable {

    override fun run() {
        // The abort carries code 42 and the given text. A false return is logged as "Cannot
        // abort".
        if (request.abort(42, "POS app abort")) {
            log("%s abort attempted: %s", name, request)
        } else {
            log("Cannot abort %s: %s", name.lowercase(), request)
        }
    }
}

internal class CancellationRequestAction(request: Request, log: Logger) : AbortRequestAction(request, log, "Cancellation")

internal class PaymentRequestAction(request: Request, log: Logger) : AbortRequestAction(request, log, "Payment")

internal class RefundRequestAction(request: Request, log: Logger) : AbortRequestAction(request, log, "Refund")
