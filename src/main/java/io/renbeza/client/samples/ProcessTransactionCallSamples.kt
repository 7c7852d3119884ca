/*
 * Runs payment, refund, cancellation, pending and loyalty transactions through the client's
 * transactionManager and logs each step and outcome. Each sample is an extension on Client. It
 * hands the manager an amount, scheme or request id along with a CallerCallback, which receives
 * either a Transaction or a Failure. Most samples return the Request that the call produced and
 * log its id, and some then adjust TransactionRequestOptions before calling req.process()
 * themselves. Samples that read the request inside their callback keep it in an AtomicReference or
 * a captured var that is filled once the request is known. The loyalty samples also answer an
 * onAmount step that supplies the amount after a loyalty token arrives.
 */
package io.renbeza.client.samples

import android.annotation.SuppressLint
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.callPromise
import io.renbeza.client.defaultCurrency
import io.renbeza.client.rootCause
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.textOf
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TippingOff
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountAdded
import io.renbeza.client.domain.amountOf
import io.renbeza.client.domain.amountSubtotal
import io.renbeza.client.domain.amountSurcharge
import io.renbeza.client.domain.amountTip
import io.renbeza.client.domain.amountWithoutSurcharge
import io.renbeza.client.domain.amountWithoutTip
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.posAppTippingOptionsOf
import io.renbeza.client.domain.renbezaAppTippingOptionsOf
import io.renbeza.client.domain.tippingOff
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.set
import java.util.Locale
import java.util.concurrent.CompletionStage
import java.util.concurrent.atomic.AtomicReference

object ProcessTransactionCallSamples {

    // Payment transaction sample using the callPromise function to get a
    // completion stage

    @JvmStatic
    fun Client.paymentTransactionCallPromiseSample(
            amount: Amount,
            scheme: Scheme? = null
    ): CompletionStage<Transaction?> {
        // callPromise supplies the completion callback as it, and the outcome comes back as the
        // returned CompletionStage, so the caller chains on the Transaction instead of writing a
        // CallerCallback.
        return callPromise { PaymentTransaction.Caller.call(transactionManager, amount, scheme, requestOverrider = null, callback = it) }
                .thenApply { tx -> tx.also {
                    // The log wording compares what was asked with what the transaction reports. A
                    // null scheme leaves the choice to a default, and tx.scheme then shows whether
                    // such a default existed.
                    if (scheme == null) {
                        if (tx.scheme != null) {
                            log("Processed payment with default scheme: %s -> %s: %s", tx.store, tx.scheme, tx)
                        } else {
                            log("Processed payment with no scheme (no default): %s -> %s", tx.store, tx)
                        }
                    } else if (scheme == Scheme.NO_SCHEME) {
                        // Scheme.NO_SCHEME was requested, yet a non-null tx.scheme shows a default
                        // scheme was still applied, so the log marks the request for no scheme as
                        // ignored.
                        if (tx.scheme != null) {
                            log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s", tx.store, tx.scheme, tx)
                        } else {
                            log("Processed payment with no scheme: %s -> %s", tx.store, tx)
                        }
                    } else {
                        log("Processed payment with specified scheme: %s -> %s: %s", tx.store, tx.scheme, tx)
                    }
                } }
                .exceptionally { error ->
                    val tx = error.rootCause()?.get(Transaction::class.java)
                    // On failure the Transaction, if any, is looked up by class on the root cause
                    // so it can be logged; otherwise the text "no transaction" is logged.
                    log(error, "Could not process payment: %s", tx ?: "no transaction")
                    // Returning null completes the stage normally with a null value, so a failure
                    // reaches callers as a null Transaction and not as an exceptional stage.
                    null
                }
    }

    // Payment transaction samples

    /**
     * Payment transaction sample using a [CallerCallback] inside call to process.
     *
     * @see CallerCallback
     */
    @JvmStatic
    fun Client.paymentTransactionSample(
            amount: Amount,
            scheme: Scheme? = null
    ): Request? {
        // Unlike the promise sample, this returns the Request at once while the outcome arrives
        // later in the callback, so the also block runs before the callback normally has a result.
        return PaymentTransaction.Caller.call(
                transactionManager, amount, scheme, callback = CallerCallback { tx, fe ->
            if (fe != null) {
                log(fe.asFailureException(), "Could not process payment: %s", tx ?: "no transaction")
            } else {

                if (scheme == null) {
                    // A null fe is taken to mean tx is present. The three-way scheme check then
                    // matches the promise sample.
                    if (tx!!.scheme != null) {
                        log("Processed payment with default scheme: %s -> %s: %s", tx.store, tx.scheme, tx)
                    } else {
                        log("Processed payment with no scheme (no default): %s -> %s", tx.store, tx)
                    }
                } else if (scheme == Scheme.NO_SCHEME) {
                    if (tx!!.scheme != null) {
                        log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s", tx.store, tx.scheme, tx)
                    } else {
                        log("Processed payment with no scheme: %s -> %s", tx.store, tx)
                    }
                } else {
                    log("Processed payment with specified scheme: %s -> %s: %s", tx!!.store, tx.scheme, tx)
                }

            }
        }).also { req ->

            if (req == null) {
                // A null Request means the call yielded no request id; the callback is then the
                // only place any failure can surface.
                log("Could not get request id for payment")
            } else {
                log("Got request id for payment: %s -> %s: %s", req.id, req.action, req.capabilities)
            }

        }
    }

    /**
     * Payment transaction sample using a [CallerCallback] inside call to process.
     *
     * @see CallerCallback
     */
    @SuppressLint("WrongThread")
    @JvmStatic
    fun Client.paymentTransactionNonBlockingSample(
            amount: Amount,
            scheme: Scheme? = null
    ) {
        // The Request returned by call is discarded, so the callback is the only way this sample
        // learns of success or failure.
        PaymentTransaction.Caller.call(
                transactionManager, amount, scheme, requestOverrider = null, callback = CallerCallback { tx, fe ->
            if (fe != null) {
                log(fe.asFailureException(), "Could not process payment: %s", tx ?: "no transaction")
            } else {

                if (scheme == null) {
                    if (tx!!.scheme != null) {
                        log("Processed payment with default scheme: %s -> %s: %s", tx.store, tx.scheme, tx)
                    } else {
                        log("Processed payment with no scheme (no default): %s -> %s", tx.store, tx)
                    }
                } else if (scheme == Scheme.NO_SCHEME) {
                    if (tx!!.scheme != null) {
                        log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s", tx.store, tx.scheme, tx)
                    } else {
                        log("Processed payment with no scheme: %s -> %s", tx.store, tx)
                    }
                } else {
                    log("Processed payment with specified scheme: %s -> %s: %s", tx!!.store, tx.scheme, tx)
                }

            }
        })
    }

    /**
     * Payment transaction sample using a callback that also receives the request
     * via [RequestHandlerOnRequest].
     *
     * @see CallerCallback
     */
    @SuppressLint("WrongThread")
    @JvmStatic
    fun Client.paymentTransactionNonBlockingOnRequestSample(
            amount: Amount,
            scheme: Scheme? = null
    ) {
        // req is written by onRequest and read in invoke, which lets a failure log name the
        // request; it stays null if onRequest never runs.
        var req: Request? = null

        PaymentTransaction.Caller.call(transactionManager, amount, scheme, requestOverrider = null, callback = object : CallerCallback<Transaction>, RequestHandlerOnRequest {

            override fun invoke(tx: Transaction?, fe: Failure?) {
                // This check comes before the failure check, so when no request was handed over
                // even a failure is logged only as a missing request id, with fe's exception when
                // fe is non-null.
                if (req == null) {
                    log(fe?.asFailureException(), "Could not get request id for payment")
                } else if (fe != null) {
                    log(fe.asFailureException(), "Could not process payment: %s -> %d: %s -> %s",
                            req, fe.code, fe.message, tx ?: "no transaction")
                } else {

                    if (scheme == null) {
                        if (tx!!.scheme != null) {
                            log("Processed payment with default scheme: %s -> %s: %s", tx.store, tx.scheme, tx)
                        } else {
                            log("Processed payment with no scheme (no default): %s -> %s", tx.store, tx)
                        }
                    } else if (scheme == Scheme.NO_SCHEME) {
                        if (tx!!.scheme != null) {
                            log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s", tx.store, tx.scheme, tx)
                        } else {
                            log("Processed payment with no scheme: %s -> %s", tx.store, tx)
                        }
                    } else {
                        log("Processed payment with specified scheme: %s -> %s: %s", tx!!.store, tx.scheme, tx)
                    }

                }
            }

            // The callback object also implements RequestHandlerOnRequest, which is how the
            // manager hands it the Request; capturing it here is the only path by which invoke
            // learns the request.
            override fun onRequest(request: Request) {
                req = request
            }
        })
    }

    /**
     * Payment transaction sample using a [CallerCallback] inside call to process.
     *
     * @see CallerCallback
     */
    @JvmStatic
    fun Client.paymentTransactionWithReceiptSample(
            amount: Amount,
            scheme: Scheme? = null
    ): Request? = PaymentTransaction.Caller.call(transactionManager, amount, scheme,
            requestOverrider = false, callback = CallerCallback { tx, fe ->

        if (fe != null) {
            log(fe.asFailureException(), "Could not process payment: %s", tx ?: "no transaction")
        } else {
            // tx is not force-unwrapped here, so a success with a null tx logs null values and the
            // receipt lines fall back to "no receipt".
            log("Processed payment with localised receipt: %s -> %s", tx?.store, tx)
            val receipt: Receipt? = tx?.receipt
            log("Receipt locale: %s", receipt?.locale ?: "no receipt")
            log(receipt?.format() ?: "no receipt")
        }

    }).also { req ->
        if (req == null) {
            log("Could not get request id for payment")
        } else {
            log("Got request id for payment: %s -> %s", req.id, req.action)

            // The options are changed after the request exists and before processing starts. Like
            // every sample here that passes requestOverrider = false, this one then calls
            // req.process() itself.
            req.options<TransactionRequestOptions>().run {
                // receipt is set to Tier.LOCAL and the cardholder locale to US, so the receipt
                // locale logged in the callback is expected to reflect this choice.
                receipt = Tier.LOCAL
                cardHolderLocale = Locale.US
            }

            req.process()
        }
    }

    /**
     * Payment transaction sample with store card.
     */
    @JvmStatic
    fun Client.paymentTransactionWithStoreCardSample(
            amount: Amount,
            storeCard: StoreCard? = StoreCard.YES,
            compatibility: ClientCompatibility? = null
    ): Request? {
        // op only feeds log text: YES is labelled lenient, YES_OR_CANCEL strict, NO without, and a
        // null storeCard falls to the else branch as "ignoring".
        val op = when (storeCard) {
            StoreCard.YES -> "with lenient"
            StoreCard.YES_OR_CANCEL -> "with strict"
            StoreCard.NO -> "without"
            else -> "ignoring"
        }

        // The callback may run on another thread than the also block that stores the request, so
        // the request is shared through an AtomicReference.
        val atomicReq = AtomicReference<Request>()

        return PaymentTransaction.Caller.call(
                transactionManager, amount, storeCard = storeCard,
                requestOverrider = false, callback = CallerCallback { tx, fe ->
            val req = atomicReq.get()
            // When the request or its compatibility is null, the text "default" is logged instead.
            val compatibilityText = req?.options?.compatibility ?: "default"
            if (fe != null) {
                // Four failure codes get fixed explanations, e.g. 1510 logs "store card manually
                // cancelled by end-user"; any other code falls back to fe.message.
                val cause = when (fe.code) {
                    300 -> "missing privilege(s)"
                    1500 -> "card not supported by payment service provider"
                    1510 -> "store card manually cancelled by end-user"
                    1550 -> "payment service provider failed to store the card"
                    else -> fe.message
                }
                // The message mixes Kotlin string templates, filled when the string is built, with
                // one %s that log fills from fe.
                log(fe.asFailureException(req),
                        "Could not process payment $op store card with $compatibilityText compatibility, failure: ${fe.code} -> $cause; $req -> %s",
                        fe
                )
            } else {
                val cardToken = tx?.cardToken
                log("Processed payment %s store card with %s compatibility: %s -> (%s, %s) = %s",
                        op, compatibilityText, atomicReq, cardToken, tx?.cardStored, tx)
                if (cardToken != null) {
                    // cardToken is split into token and provider through the component1 and
                    // component2 functions imported from the domain package.
                    val (token, provider) = cardToken
                    log("Card token: %s", token)
                    log("Provider:   %s", provider)
                }
            }
        }).also { req ->
            if (req != null) {
                // The request is stored before req.process() is called, so a callback triggered by
                // processing reads it; a callback that ran earlier would see null and log
                // "default" compatibility.
                atomicReq.set(req)
                log("Got request id for payment %s store card: (%s, %s) -> %s: %s", op, req.id, storeCard, req, req.capabilities)
                (req.options as TransactionRequestOptions).run {
                    // The compatibility argument is assigned as is, so a null argument also writes
                    // null into the options.
                    this.compatibility = compatibility
                    // Prompt text for confirming the card storage
                    set(200, textOf("Store @{cardName}?", "Please confirm storing your @{cardName}"))
                }
                // Processing starts only after the options, including the prompt text registered
                // under 200, are in place.
                req.process()
            } else {
                // With no request nothing is stored or processed, and the callback alone reports
                // any failure.
                log("Could not get request id for payment")
            }
        }
    }

    /**
     * Payment transaction sample with surcharge.
     */
    @JvmStatic
    fun Client.paymentTransactionWithSurchargeSample(
            amount: Amount,
            withSurcharge: Boolean? = true,
            compatibility: ClientCompatibility? = null
    ): Request? {
        // Boolean? gives exactly three cases, so this when needs no else branch.
        val op = when (withSurcharge) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }

        val atomicReq = AtomicReference<Request>()

        return PaymentTransaction.Caller.call(
                transactionManager, amount, surcharge = withSurcharge,
                requestOverrider = false, callback = CallerCallback { tx, fe ->
            val req = atomicReq.get()
            val compatibilityText = req?.options?.compatibility ?: "default"
            if (fe != null) {
                // Only code 1600 gets its own explanation; every other failure code is logged with
                // fe.message.
                val cause = if (fe.code == 1600) "surcharge not confirmed" else fe.message
                log(fe.asFailureException(req),
                        "Could not process payment %s surcharge and %s compatibility, failure: %s -> %s; %s -> %s",
                        op, compatibilityText, fe.code, cause, req, fe)
            } else {
                // On success the amount is logged broken down: without surcharge, the surcharge
                // itself, the raw surcharge field, subtotal, amount added and final amount.
                val amountWithoutSurcharge = tx?.amountWithoutSurcharge
                val amountSurcharge = tx?.amountSurcharge
                log("Processed payment %s surcharge and %s compatibility: %s -> (%s, %s) = %s",
                        op, compatibilityText, atomicReq, amountSurcharge, amountWithoutSurcharge, tx)
                log("- Amount without surcharge:    %s", amountWithoutSurcharge)
                log("- Surcharge amount:            %s", amountSurcharge)
                log("- Surcharge in the minor unit: %s", tx?.surcharge)
                log("- Amount subtotal:             %s", tx?.amountSubtotal)
                log("- Amount added:                %s", tx?.amountAdded)
                log("- Final amount:                %s", tx?.amount)
            }
        }).also { req ->
            if (req != null) {
                // As in the store card sample, the request is stored before processing so the
                // callback can read its compatibility.
                atomicReq.set(req)
                log("Got request id for payment %s surcharge: %s -> %s: %s", op, req.id, req, req.capabilities)
                (req.options as TransactionRequestOptions).run {
                    this.compatibility = compatibility
                    // Prompt text for the applied surcharge
                    set(110, textOf(
                            "Surcharge of @{amountSurcharge} applied",
                            "@{amount} + @{amountSurcharge} = @{amountFinal}"
                    ))
                }
                // Processing starts after the compatibility and the prompt text under 110 are set.
                req.process()
            } else {
                log("Could not get request id for payment")
            }
        }
    }

    /**
     * Builds a tipping setting from the arguments, passes it as tipping to the payment call, then
     * stores the request, sets compatibility and a tip prompt, and processes it. On success the
     * tip, employee and amount breakdown are logged.
     */
    @JvmStatic
    fun Client.paymentTransactionWithTippingSample(
            amount: Amount,
            withTipping: Boolean? = true,
            tippingVariant: TippingVariant? = null,
            tippingValues: List<Double>? = null,
            tippingPercentageMultiplier: Double = 100.0,
            employeeId: String? = null,
            compatibility: ClientCompatibility? = null
    ): Request? {
        // null asks for no tipping setting at all, false switches tipping off, and true or missing
        // builds tipping options. With a variant they are POS app options, and without one, or
        // when those options come back null, they are Renbeza app options.
        val tipping = when (withTipping) {
            null -> null
            false -> tippingOff()
            else -> {
                if (tippingVariant != null) {
                    posAppTippingOptionsOf(
                            tippingVariant, tippingPercentageMultiplier,
                            tippingValues, employeeId
                    ) ?: renbezaAppTippingOptionsOf(employeeId)
                } else {
                    renbezaAppTippingOptionsOf(employeeId)
                }
            }
        }

        // op is derived from the built tipping value rather than from withTipping, so the logs
        // follow what was actually passed to the call.
        val op: String = when (tipping) {
            is TippingOff -> "without"
            null -> "ignoring"
            else -> "with"
        }

        // Shared with the callback for the same reason as in the store card and surcharge samples.
        val atomicReq = AtomicReference<Request>()

        return PaymentTransaction.Caller.call(
                transactionManager, amount, tipping = tipping,
                requestOverrider = false, callback = CallerCallback { tx, fe ->
            val req = atomicReq.get()
            val compatibilityText = req?.options?.compatibility ?: "default"

            if (fe != null) {
                log(fe.asFailureException(req),
                        "Could not process payment %s tipping and %s compatibility, failure: %s -> %s; %s -> %s",
                        op, compatibilityText, fe.code, fe.message, req, fe)
            } else {
                log("Processed payment %s tipping and %s compatibility: %s -> (%s, %s) = %s", op, compatibilityText, atomicReq, tx?.amountTip, tx?.amountWithoutTip, tx)
                // The tip is destructured into amount and employee; inside this lambda amount
                // shadows the function's amount parameter.
                tx?.tip?.let { (amount, employee) ->
                    log("- Tip:                %s", amount)
                    log("- Employee:           %s", employee)
                }
                log("- Amount tip:         %s", tx?.amountTip)
                log("- Amount without tip: %s", tx?.amountWithoutTip)
                log("- Amount added:       %s", tx?.amountAdded)
                log("- Amount subtotal:    %s", tx?.amountSubtotal)
                log("- Amount final:       %s", tx?.amount)
            }
        }).also { req ->
            if (req != null) {
                // Stored before req.process() so the callback's compatibility text and request
                // reference are available.
                atomicReq.set(req)
                log("Got request id for payment %s tipping: %s -> %s: %s", op, req.id, req, req.capabilities)
                (req.options as TransactionRequestOptions).run {
                    this.compatibility = compatibility
                    // Prompt text for adding a tip
                    set(120, textOf(
                            "Add tip?",
                            "Your total is @{amount}. " +
                                    "Adding a tip is a great way to show appreciation for excellent service."
                    ))
                }
                // Processing starts only after the tip prompt under 120 is registered.
                req.process()
            } else {
                log("Could not get request id for payment")
            }
        }
    }

    /**
     * Payment transaction sample without an amount, using a [CallerCallback]
     * inside call to process.
     *
     * @see CallerCallback
     */
    @JvmStatic
    fun Client.paymentTransactionLateAmountSample(
            scheme: Scheme? = null
    ): Request? {
        // null is passed as the amount, and the success log prints tx.amount, the amount the
        // processed transaction carries.
        return PaymentTransaction.Caller.call(transactionManager, null, scheme, callback = CallerCallback { tx, fe ->

            if (fe != null) {
                log(fe.asFailureException(), "Could not process payment: %s", tx ?: "no transaction")
            } else {
                log("Processed payment: %s -> %s: %s", tx!!.store, tx.amount, tx)
            }

        }).also { req ->

            if (req == null) {
                log("Could not get request id for payment")
            } else {
                // This sample does not touch options or call req.process().
                log("Got request id for payment: %s -> %s", req.id, req.action)
            }

        }
    }

    // Process pending transaction sample

    @JvmStatic
    fun Client.processPendingTransactionSample(
            requestId: String? = null,
            tier: Tier? = null
    ): Boolean = ProcessPendingTransaction.Caller.call(transactionManager, requestId, tier, callback = CallerCallback { tx, fe ->

        if (fe != null) {
            log(fe.asFailureException(), "Could not process pending transaction: %s", tx ?: "no transaction")
        } else {
            // The log depends on the processed transaction's type; a null tx or any type other
            // than purchase or refund means nothing pending was found.
            when (tx?.type) {
                TransactionTypes.PURCHASE -> {
                    log("Pending payment transaction processed: %s -> %s", tx.requestId, tx)
                }
                TransactionTypes.REFUND -> {
                    log("Pending refund transaction processed: %s -> %s", tx.requestId, tx)
                }
                else -> {
                    // A null requestId is logged as "first".
                    log("No pending transaction available: %s", requestId ?: "first")
                }
            }
        }

    })

    // Refund transaction samples

    /**
     * Refund transaction sample using a [CallerCallback] inside call to process.
     *
     * @see CallerCallback
     */
    @JvmStatic
    fun Client.refundTransactionSample(
            amount: Amount,
            scheme: Scheme? = null
    ): Request? {
        // Mirrors the plain payment sample, but goes through RefundTransaction and logs no scheme
        // details.
        return RefundTransaction.Caller.call(transactionManager, amount, scheme, callback = CallerCallback { tx, fe ->

            if (fe != null) {
                log(fe.asFailureException(), "Could not process refund: %s", tx ?: "no transaction")
            } else {
                log("Processed refund: %s -> %s", tx?.store, tx)
            }

        }).also { req ->

            if (req == null) {
                log("Could not get request id for refund")
            } else {
                log("Got request id for refund: %s -> %s", req.id, req.action)
            }

        }
    }

    /**
     * Refund transaction sample without an amount, using a [CallerCallback]
     * inside call to process.
     *
     * @see CallerCallback
     */
    @JvmStatic
    fun Client.refundTransactionLateAmountSample(
            scheme: Scheme? = null
    ): Request? {
        // As in the late amount payment, null is passed as the amount and the success log shows
        // the amount the refund ended with.
        return RefundTransaction.Caller.call(transactionManager, null, scheme, callback = CallerCallback { tx, fe ->

            if (fe != null) {
                log(fe.asFailureException(), "Could not process refund: %s", tx ?: "no transaction")
            } else {
                log("Processed refund: %s -> %s: %s", tx!!.store, tx.amount, tx)
            }

        }).also { req ->

            if (req == null) {
                log("Could not get request id for refund")
            } else {
                log("Got request id for refund: %s -> %s", req.id, req.action)
            }

        }
    }

    // Cancel transaction sample

    @JvmStatic
    fun Client.cancelTransactionSample(
            requestId: String? = null,
            receiptLocale: Locale? = null
    ): Request? {
        // requestId and receiptLocale may both be null and are passed through unchanged; the
        // request is checked and logged after the call instead of in an also block.
        val req = CancelTransaction.Caller.call(
                transactionManager, requestId, receiptLocale,
                callback = CallerCallback { tx, fe ->
            if (fe != null) {
                log(fe.asFailureException(), "Could not process cancellation: %s", tx ?: "no transaction")
            } else {
                log("Processed cancellation: %s -> %s", tx?.store, tx)
            }
        })
        if (req == null) {
            log("Could not get request id for cancellation")
        } else {
            log("Got request id for cancellation: %s -> %s", req.id, req.action)
        }
        // The Request is returned even when null, so callers see directly whether a request id was
        // obtained.
        return req
    }

    // Manager call samples

    /**
     * Sample calling [TransactionManager.call] function with a [TransactionAction]
     * that is also a [RequestHandler].
     */
    @JvmStatic
    fun <A> Client.transactionManagerCallSample(
            action: A
    ): Boolean where A : TransactionAction<*>, A : RequestHandler {
        // The bounds on A require the action to be both a TransactionAction and a RequestHandler,
        // so the single action object also receives the request-handling calls; the manager's
        // Boolean is returned as is.
        return TransactionManager.Caller.call(transactionManager, action)
    }

    // Loyalty transaction samples

    /**
     * Loyalty payment sample halving the amount of the loyalty transaction when
     * the loyalty token arrives.
     *
     * @see LoyaltyTransactionOnAmount
     */
    @JvmStatic
    fun Client.loyaltyTransactionSample(amount: Amount?, scheme: Scheme? = null): Request? {
        // Besides the usual result callback, the loyalty call takes onAmount, which runs when a
        // loyalty token arrives and must answer through its own Action.Callback with the amount to
        // charge.
        return LoyaltyTransaction.Caller.call(
                transactionManager,
                amount,
                scheme,
                onAmount = LoyaltyTransactionOnAmount { request, token, callback: Action.Callback<Amount> ->
                    val transaction = request.action<LoyaltyTransaction>()
                    log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                    // The amount comes from the request's LoyaltyTransaction action, not from the
                    // amount parameter, and is divided by 2 before being passed back, e.g. 300
                    // becomes 150.
                    callback(request, transaction.amount!!.div(2))
                },
                callback = CallerCallback { tx, fe ->
                    if (fe != null) {
                        log(fe.asFailureException(), "Could not process loyalty payment: %s", tx ?: "no transaction")
                    } else {
                        log("Processed loyalty payment: %s -> %s: %s", tx!!.store, tx.amount, tx)
                    }
                }
        ).also { req ->
            if (req == null) {
                log("Could not get request id for loyalty payment")
            } else {
                log("Got request id for loyalty payment: %s -> %s", req.id, req.action)
            }
        }
    }

    /**
     * Loyalty payment sample using the given application ids, or a random half of
     * the available ones, with card selection enabled up front.
     *
     * @see LoyaltyTransactionOnAmount
     */
    @JvmStatic
    fun Client.loyaltyTransactionWithApplicationIdsAndCardSelectionSample(
            amount: Amount?,
            scheme: Scheme? = null,
            applicationIds: Collection<Aid>? = null
    ): Request? {
        return LoyaltyTransaction.Caller.call(
                transactionManager,
                amount,
                scheme,
                requestOverrider = false,
                onAmount = LoyaltyTransactionOnAmount { request, token, callback: Action.Callback<Amount> ->
                    log("Incoming loyalty token for specific application id: %s -> %s: %s", token.aid, request.options<TransactionRequestOptions>().applicationIds, request)
                    // The function's amount is passed back unchanged, so this handler needs the
                    // caller to have given a non-null amount.
                    callback(request, amount!!)
                },
                callback = CallerCallback { tx, fe ->
                    if (fe != null) {
                        log(fe.asFailureException(), "Could not process loyalty payment: %s", tx ?: "no transaction")
                    } else {
                        log("Processed loyalty payment with application id: %s -> %s", tx?.aid, tx)
                    }
                }
        ).also { req ->
            if (req == null) {
                log("Could not get request id for loyalty payment")
            } else {
                log("Got request id for loyalty payment: %s -> %s", req.id, req.action)
                val options = req.options<TransactionRequestOptions>()

                // The current list is read before it is overwritten, so the random half is drawn
                // from the ids the options held originally.
                val ids = options.applicationIds
                // A null or empty applicationIds falls back to a shuffled half, rounded down: 5
                // ids keep 2 picked at random, and 1 or 0 ids leave an empty list.
                options.applicationIds = applicationIds.takeIf { it != null && it.isNotEmpty() }
                        ?: ids.shuffled().subList(0, ids.size / 2)
                // Card selection is switched on together with the chosen ids, before processing
                // starts.
                options.cardSelection = true

                // The log shows the ids now in use next to the original list.
                log("Using application ids for card selection mode upfront: %s -> %s", options.applicationIds, ids)

                req.process()
            }
        }
    }

    // Loyalty payment via custom RequestHandler

    /**
     * Loyalty payment sample using a [LoyaltyTransaction] that is also its own
     * [RequestHandler].
     *
     * @see LoyaltyTransaction
     */
    @JvmStatic
    fun Client.transactionManagerCallLoyaltyTransactionSample(): Boolean {
        // The anonymous object is both the LoyaltyTransaction and its RequestHandler, so the
        // manager drives the whole flow through these overrides; the Boolean from the manager
        // call, made with the value 1001L, is returned.
        return TransactionManager.Caller.call(
                transactionManager,
                object : LoyaltyTransaction, RequestHandler {
                    // The amount is fixed when the object is created: 300 in whatever currency
                    // defaultCurrency gives for the client's capabilities, with "DKK" passed to
                    // it.
                    override val amount = amountOf(
                            300, clientManager.capabilities.defaultCurrency("DKK"))

                    override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
                        log("Incoming loyalty token: %s -> %s", request, token)
                        // The object's own amount divided by 2 is passed back.
                        callback(request, amount / 2)
                    }

                    override fun onRequest(request: Request) {
                        log("Request obtained: %s", request)
                    }

                    // The options are set in this callback instead of after the call, and
                    // processingUpdates is enabled along with the local receipt and US cardholder
                    // locale.
                    override fun onRequestOptions(request: Request, options: RequestOptions) {
                        (options as TransactionRequestOptions).run {
                            receipt = Tier.LOCAL
                            cardHolderLocale = Locale.US
                            processingUpdates = true
                        }
                    }

                    override fun onSuccess(request: Request, transaction: Transaction) {
                        log("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, transaction.scheme, transaction.store, transaction)
                    }

                    override fun onFailure(provider: Manager<*>, request: Request?, failure: Failure) {
                        // A null request means no request id was obtained; otherwise the request
                        // is built into the message by template, and failure fills the remaining
                        // %s.
                        val msg = if (request == null) "Could not get request id for loyalty payment: %s"
                        else "Could not process loyalty payment: $request -> %s"
                        log(failure.asFailureException(request), msg, failure)
                    }

                    override fun onProcessing(request: Request, location: String?) {
                        // Logs the location together with the milliseconds since the request's
                        // last update, as given by sinceLastUpdate.
                        log("Request %s ~%d ms ago in Renbeza: %s", location,
                                request.sinceLastUpdate(), request)
                    }

                    override fun onFinal(provider: Manager<*>, timeout: Long?, request: Request?, extra: Any?) {
                        // Logs the timeout and the request's state, which may both be null.
                        log("Loyalty payment final: %s -> %s", timeout, request?.state)
                    }

                },
                1001L)
    }

}
