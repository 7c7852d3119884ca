/*
 * Runs sample transaction flows against a client: cancellations, payments, refunds, loyalty
 * payments and processing of a pending transaction. Each function builds a transaction object,
 * often from parameters and the shared client.log, and hands it to
 * client.transactionManager.requestFor, with an optional timeout. The trailing lambda receives the
 * created request, adjusts its options and calls request.process() last. The Boolean that
 * requestFor returns is passed straight back to the caller. A few functions declare local handler
 * classes that capture log and the function's parameters, so their callbacks can log and read
 * those values.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TippingOff
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.batchTypeOf
import io.renbeza.client.domain.posAppTippingOptionsOf
import io.renbeza.client.domain.renbezaAppTippingOptionsOf
import io.renbeza.client.domain.tippingOff
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.supportedAction
import io.renbeza.client.textOf
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.StoreCard
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.set

import java.util.Locale
import java.util.concurrent.TimeUnit

object ProcessTransactionSamples {

    /**
     * Cancels a transaction only if the transaction manager reports remaining cancellation time.
     * It returns false without creating a request when cancellable() gives null. ignoreLimit and
     * checkTerminal are passed through unchanged to that check.
     */
    @JvmStatic
    fun cancelTransactionIfCancellableSample(client: Client, transaction: Transaction, ignoreLimit: Boolean = false, checkTerminal: Boolean = true): Boolean {
        val log = client.log

        val transactionManager = client.transactionManager

        // Every link in this chain may be null (no capabilities, no terminal, no acquirer terminal
        // for the processor, or no policy). Any missing link makes the policy null, which is then
        // logged as "no cancellation policy". The policy only feeds the log messages and does not
        // decide whether cancelling is allowed.
        val cancellationPolicy = client.clientManager.capabilities
                ?.terminal
                ?.acquirerTerminal(transaction.processor)
                ?.cancellationPolicy

        // This null check is the only gate. A non-null value is the remaining time that the
        // cancellation object receives.
        val remainingTime = transactionManager.cancellable(transaction, ignoreLimit, checkTerminal = checkTerminal)
        if (remainingTime == null) {
            log("Transaction not cancellable: %s = %s -> %s", transaction.processor, cancellationPolicy
                    ?: "no cancellation policy", transaction)
            return false
        }

        // Only for the log line. Without a policy it logs "?" in place of the minutes, while the
        // cancellation still goes ahead with remainingTime.
        val remainingTimeMinutes = cancellationPolicy?.remainingTime(transaction.date, TimeUnit.MINUTES)
        log("Transaction is still cancellable for %sm: %s = %s -> %s", remainingTimeMinutes ?: "?", transaction.processor, cancellationPolicy ?: "no cancellation policy", transaction)

        val cancellation = CancelTransactionIfCancellableSampleCancellation(remainingTime, log, transaction)

        // The request is processed as soon as its id arrives. No options are changed for this
        // cancellation.
        return client.transactionManager.requestFor(cancellation) { request ->
            log("Got request id for cancellation transaction: %s -> %s: %s", request.id, transaction, cancellation)
            request.process()
        }
    }

    /**
     * Cancels an already processed transaction. With a processedId, that entry is looked up.
     * Without one, the first element of processed() is used, so an empty list ends in the "Cannot
     * find" branch and returns false.
     */
    @JvmStatic
    fun cancelTransactionProcessedSample(client: Client, processedId: String? = null): Boolean {
        val log = client.log

        val transactionManager = client.transactionManager

        val processed = if (processedId != null) transactionManager.processed(processedId) else transactionManager.processed().firstOrNull()
        if (processed == null) {
            log("Cannot find processed object: %s", processedId)
            return false
        }

        // A processed entry that reports itself not cancellable is refused here, before any
        // request is created.
        if (!processed.cancellable) {
            log("Processed object not cancellable: %s", processed)
            return false
        }

        log("Processed transaction to cancel: %s", processed)

        val cancellation = CancelTransactionProcessedSampleCancellation(processed, log)

        return client.transactionManager.requestFor(cancellation) { request ->
            log("Got request id for cancellation transaction: %s -> %s: %s", request.id, processed, cancellation)
            request.process()
        }
    }

    /**
     * Cancels by request id, which may be null, and passes the optional timeout to requestFor. The
     * log prints the timeout in the slot other samples use for requestCode, showing "no code" when
     * the timeout is null.
     */
    @JvmStatic
    fun cancelTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null, timeout: Long? = null): Boolean {
        val log = client.log

        val cancellation = CancelTransactionSampleCancellation(requestId, log)

        return client.transactionManager.requestFor(cancellation, timeout) { request ->
            log("Got request id for cancellation transaction: (%s, %s) -> %s", request.id, timeout ?: "no code", cancellation)
            // The cardholder locale is overridden only when a locale is given. Otherwise whatever
            // options() already holds is left as is. The `as` cast throws ClassCastException if
            // options() is not a TransactionRequestOptions.
            if (locale != null) {
                (request.options() as TransactionRequestOptions).cardHolderLocale = locale
            }
            request.process()
        }
    }

    /**
     * Loyalty payment whose options fix both locales, set one text entry, force card selection on
     * and apply the given compatibility. A null compatibility is written as null.
     */
    @JvmStatic
    fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, compatibility: ClientCompatibility? = null, timeout: Long? = null): Boolean {
        val log = client.log

        val loyaltyPayment = LoyaltyTransactionSampleLoyaltyPayment(amount, scheme, log)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment: (%s, %s) -> %s", request.id, timeout ?: "no code", loyaltyPayment)
            val options = request.options() as TransactionRequestOptions
            // The cardholder sees US English while the app locale is Danish (da-DK), so the two
            // locales set here differ on purpose and are independent of each other.
            options.cardHolderLocale = Locale.US
            options.appLocale = Locale("da", "DK")
            // set pairs the key 100 with a title and body built by textOf. The @{...} placeholders
            // are left in the strings as written, to be filled from the transaction's amounts.
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            options.cardSelection = true
            options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * Plain payment with a default timeout of 242 and no option changes. The log includes
     * request.capabilities as returned for this request.
     */
    @JvmStatic
    fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, timeout: Long? = 242): Boolean {
        val log = client.log

        val payment = PaymentTransactionSamplePayment(amount, scheme, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            request.process()
        }
    }

    /**
     * Plain refund. Like cancelTransactionSample, the log shows the timeout in the code position.
     */
    @JvmStatic
    fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null, timeout: Long? = null): Boolean {
        val log = client.log

        val refund = RefundTransactionSampleRefund(amount, scheme, log)

        return client.transactionManager.requestFor(refund, timeout) { request ->
            log("Got request id for refund: (%s, %s) -> %s", request.id, timeout ?: "no code", refund)
            request.process()
        }
    }

    /**
     * Sets the card selection option through transactionManager.options(request) instead of
     * casting request.options(). The default is true, and null is passed through as null.
     */
    @JvmStatic
    fun paymentTransactionWithCardSelectionSample(client: Client, amount: Amount, cardSelection: Boolean? = true, timeout: Long? = 1003): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithCardSelectionSamplePayment(amount, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            client.transactionManager.options(request).cardSelection = cardSelection
            // The logged flag is cardSelection == true, so both null and false log as false even
            // though the option receives null or false respectively.
            log("Using card selection upfront: %s -> %s", cardSelection == true, request)
            request.process()
        }
    }

    /**
     * Restricts the payment to exactly one application id: the given aid, or one picked at random
     * from the ids the options already hold.
     */
    @JvmStatic
    fun paymentTransactionWithApplicationIdSample(client: Client, amount: Amount, aid: Aid? = null, timeout: Long? = 1002): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithApplicationIdSamplePayment(amount, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            val options = client.transactionManager.options(request)
            // The original set is kept before it is replaced, so the log can show both the chosen
            // id and all the ids that were available.
            val applicationIds = options.applicationIds
            // With aid null and available ids {A, B, C}, one of the three is chosen at random and
            // the option becomes a one-element set. random() throws NoSuchElementException when
            // the available set is empty and no aid is given.
            options.applicationIds = setOf(aid ?: applicationIds.random())
            log("Using single application id only: %s -> %s: %s", options.applicationIds, applicationIds, request)
            request.process()
        }
    }

    /**
     * Payment that asks for a receipt at Tier.LOCAL and sets the cardholder locale to US English
     * before processing.
     */
    @JvmStatic
    fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null, timeout: Long? = 1001): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithReceiptSamplePayment(amount, scheme, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", payment)
            val options = request.options() as TransactionRequestOptions
            options.receipt = Tier.LOCAL
            options.cardHolderLocale = Locale.US
            request.process()
        }
    }

    /**
     * Payment created without an amount and without a timeout argument, so requestFor uses its own
     * default timeout. The handler object only receives scheme and log.
     */
    @JvmStatic
    fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Boolean {
        val log = client.log

        val payment = PaymentTransactionLateAmountSamplePayment(scheme, log)

        return client.transactionManager.requestFor(payment) { request ->
            log("Got request id for payment: %s -> %s", request.id, payment)
            request.process()
        }
    }

    /**
     * Refund counterpart of the late amount payment: no amount and no timeout are passed.
     */
    @JvmStatic
    fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Boolean {
        val log = client.log

        val refund = RefundTransactionLateAmountSampleRefund(scheme, log)

        return client.transactionManager.requestFor(refund) { request ->
            log("Got request id for refund: %s -> %s", request.id, refund)
            request.process()
        }
    }

    /**
     * Payment that sets a switch back timeout and uses a local handler to measure how long control
     * takes to return after the request completes. The default timeout is 517. switchBackTimeout
     * may be null, in which case it is logged as "not specified".
     */
    @JvmStatic
    fun paymentTransactionWithSwitchBackTimeoutSample(client: Client, amount: Amount, switchBackTimeout: Long? = null, timeout: Long? = 517): Boolean {
        val log = client.log

        // Local class, so its callbacks capture log and switchBackTimeout from this call. Each
        // call of the function defines and uses its own instance, so completedAt is not shared
        // between payments.
        class PaymentTransactionWithSwitchBackTimeoutSamplePayment(override val amount: Amount) : PaymentTransaction, RequestHandler {

            /**
             * Both flags are true, so the handler asks for an early result and for processing
             * updates. onProcessing and onResult below are the callbacks that use them.
             */
            override val earlyResult: Boolean = true
            override val processingUpdates: Boolean = true

            /**
             * Stays null until an update reports the request complete. If such an update never
             * arrives, onFinal logs null for the completion interval.
             */
            private var completedAt: Long? = null

            override fun onProcessing(request: Request, requestId: String?) {
                log("Payment processing in Renbeza: %s -> %s", requestId, request)

                // Only complete states record a time. A later complete update overwrites the
                // earlier value, so the measurement starts from the last one seen.
                if (request.state.complete) {
                    completedAt = System.currentTimeMillis()

                    log("Payment processing completed in Renbeza: %s", request)
                }
            }

            override fun onResult(request: Request, transaction: Transaction?, failure: Failure?) {
                log("Payment processing early result: (%s, %s)", transaction ?: "no result", failure ?: "no failure")
            }

            override fun onSuccess(request: Request, transaction: Transaction) {
                log("Processed payment: %s -> %s: %s -> %s", request, transaction.store, transaction.amount, transaction)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The message template depends on whether a request exists: without one it reads
                // "get request id for payment: %s", with one it embeds the request text before "->
                // %s". The failure fills the remaining %s, and asFailureException(request)
                // supplies the logged exception.
                log(failure.asFailureException(request), "Could not ${if (request == null) "get request id for " else "process "}payment${if (request == null) ": %s" else ": $request -> %s"}", failure)
            }

            override fun onFinal(manager: Manager<*>, finalTimeout: Long?, request: Request, result: Any?) {
                // This measures the milliseconds from the completed state in Renbeza until control
                // is back in this app, e.g. completed at 1000 and final at 1400 gives 400.
                val completedIn = completedAt?.let { System.currentTimeMillis() - it }
                // Logs two intervals: request.sinceLastUpdate(), or "?" when that is null, and
                // completedIn, which is measured locally. The timeout is printed with an "ms"
                // suffix only when one was given.
                log("Back in POS app ~%sms (%s) after request is complete, switch back timeout was %s: %s -> %s", request.sinceLastUpdate() ?: "?", completedIn, if (switchBackTimeout != null) "${switchBackTimeout}ms" else "not specified", finalTimeout, request)
            }

        }

        val payment = PaymentTransactionWithSwitchBackTimeoutSamplePayment(amount)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            // Set through the options property rather than the options() call, and assigned even
            // when null. The log line that follows is written only for a non-null timeout.
            request.options.switchBackTimeout = switchBackTimeout
            if (switchBackTimeout != null) {
                log("Initiating switch back after at most ~%dms when request is complete in Renbeza: %s -> %s", switchBackTimeout, timeout, request)
            }
            request.process()
        }
    }

    /**
     * Same switch back setup as the previous sample, but through the cast options object and with
     * Tier.LOCAL receipts. Its handler is a separate class that is built from amount and log. The
     * default timeout is 650.
     */
    @JvmStatic
    fun paymentTransactionWithSwitchBackTimeoutAndEarlyResultSample(client: Client, amount: Amount, switchBackTimeout: Long? = null, timeout: Long? = 650): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithSwitchBackTimeoutAndEarlyResultSamplePayment(amount, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment: (%s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.switchBackTimeout = switchBackTimeout
            options.receipt = Tier.LOCAL
            if (switchBackTimeout != null) {
                log("Initiating switch back after at most ~%dms when request is complete in Renbeza: %s -> %s", switchBackTimeout, timeout, request)
            }
            request.process()
        }
    }

    /**
     * Loyalty payment with a local handler that turns on processing updates and answers the
     * loyalty amount query itself.
     */
    @JvmStatic
    fun loyaltyTransactionWithProcessingUpdatesSample(client: Client, amount: Amount, scheme: Scheme? = null): Boolean {
        val log = client.log

        // Captures log from the enclosing call. The amount and scheme it overrides are the values
        // passed to this function.
        class PaymentTransactionWithProcessingUpdatesSampleLoyaltyPayment(override val amount: Amount, override val scheme: Scheme?) : LoyaltyTransaction, RequestHandler {

            override val processingUpdates: Boolean = true

            /**
             * Gets the loyalty token read from the card, logs its parts, and replies through the
             * callback with the captured amount divided by 2. The result is what Amount's division
             * operator gives, so a 10.00 request is answered with that operator's value for 10.00
             * / 2.
             */
            override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)

                // The callback must be invoked with the same request so the reply is tied to the
                // request that asked for the amount.
                callback(request, amount / 2)
            }

            override fun onProcessing(request: Request, requestId: String?) {
                // Logs each update together with how long ago the request was last updated, as
                // reported by sinceLastUpdate.
                log("Request %s ~%d ms ago in Renbeza: %s", requestId, request.sinceLastUpdate(), request)
            }

            override fun onSuccess(request: Request, transaction: Transaction) {
                log("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, transaction.scheme, transaction.store, transaction)

                // The loyalty token may be null on the finished transaction, and it is then logged
                // as "not available".
                val loyaltyToken = transaction.loyaltyToken
                log("Loyalty token: %s -> %s", request, loyaltyToken ?: "not available")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(failure.asFailureException(request), "Could not ${if (request == null) "get request id for " else "process "}loyalty payment${if (request == null) ": %s" else ": $request -> %s"}", failure)
            }

        }

        val loyaltyPayment = PaymentTransactionWithProcessingUpdatesSampleLoyaltyPayment(amount, scheme)

        return client.transactionManager.requestFor(loyaltyPayment) { request ->
            log("Got request id for loyalty payment: %s -> %s", request.id, loyaltyPayment)
            val options = request.options() as TransactionRequestOptions
            options.cardHolderLocale = Locale.US
            // The app locale is taken from Country.Denmark here rather than built by hand as in
            // loyaltyTransactionSample. The text entry uses the same key and strings as that
            // sample.
            options.appLocale = Country.Denmark.locale()
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            request.process()
        }
    }

    /**
     * Payment that sets a batch type and optional compatibility. The default timeout is 777.
     */
    @JvmStatic
    fun paymentTransactionWithBatchTypeSample(client: Client, amount: Amount, type: BatchType? = null, scheme: Scheme? = null, compatibility: ClientCompatibility? = null, timeout: Long? = 777): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithBatchTypeSamplePayment(amount, scheme, log, type)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment with batch type: (%s, %s, %s) -> %s: %s", request.id, request.requestCode ?: "no code", type, payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            // A null type falls back to batchTypeOf('9').
            options.batchType = type ?: batchTypeOf('9')
            options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * Payment carrying a POS reference number, which is handed to the transaction object and may
     * be null. Only compatibility is changed on the options.
     */
    @JvmStatic
    fun paymentTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, posReferenceNumber: String?, compatibility: ClientCompatibility? = null, timeout: Long? = 888): Boolean {
        val log = client.log

        val payment = PaymentTransactionWithPosReferenceNumberSamplePayment(amount, posReferenceNumber, log)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment with pos reference number: (%s, %s, %s) -> %s: %s", request.id, timeout ?: "no code", posReferenceNumber, payment, request.capabilities)
            // Written through the options property without a cast, so no TransactionRequestOptions
            // type check happens here.
            request.options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * Refund counterpart with the same reference number handling, compatibility handling and
     * default timeout of 888.
     */
    @JvmStatic
    fun refundTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, posReferenceNumber: String?, compatibility: ClientCompatibility? = null, timeout: Long? = 888): Boolean {
        val log = client.log

        val refund = RefundTransactionWithPosReferenceNumberSampleRefund(amount, posReferenceNumber, log)

        return client.transactionManager.requestFor(refund, timeout) { request ->
            log("Got request id for refund with pos reference number: (%s, %s, %s) -> %s: %s", request.id, timeout ?: "no code", posReferenceNumber, refund, request.capabilities)
            request.options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * Loyalty payment with a POS reference number. scheme has a default but comes before the
     * required posReferenceNumber, so Kotlin callers must name the later arguments to omit it.
     */
    @JvmStatic
    fun loyaltyTransactionWithPosReferenceNumberSample(client: Client, amount: Amount, scheme: Scheme? = null, posReferenceNumber: String?, compatibility: ClientCompatibility? = null, timeout: Long? = 888): Boolean {
        val log = client.log

        val loyaltyPayment = LoyaltyTransactionWithPosReferenceNumberSampleLoyaltyPayment(amount, scheme, posReferenceNumber, log)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment with pos reference number: (%s, %s, %s) -> %s: %s", request.id, timeout ?: "no code", posReferenceNumber, loyaltyPayment, request.capabilities)
            request.options.compatibility = compatibility
            request.process()
        }
    }

    /**
     * Loyalty payment whose surcharge flag has three states. The text entries for the loyalty
     * summary and the surcharge are set before processing.
     */
    @JvmStatic
    fun loyaltyTransactionWithSurchargeSample(client: Client, amount: Amount, surcharge: Boolean? = true, compatibility: ClientCompatibility? = null, timeout: Long? = 835): Boolean {
        val log = client.log

        // Maps null to "ignoring", true to "with" and false to "without". The label goes into both
        // the handler and the log message.
        val surchargeText = if (surcharge == null) "ignoring" else if (surcharge) "with" else "without"
        val loyaltyPayment = LoyaltyTransactionWithSurchargeSampleLoyaltyPayment(amount, surcharge, log, surchargeText)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment %s surcharge: (%s, %s) -> %s: %s", surchargeText, request.id, timeout ?: "no code", loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            // Sets the cardholder locale from a Country value instead of a Locale.
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            // Key 110 carries the surcharge text, with placeholders for the base, surcharge and
            // final amounts.
            options.set(110, textOf("Surcharge of @{amountSurcharge} applied", "@{amount} + @{amountSurcharge} = @{amountFinal}"))
            request.process()
        }
    }

    /**
     * Payment version of the surcharge sample: the same three-state label, but only the surcharge
     * text at key 110 is set. The default timeout is 833.
     */
    @JvmStatic
    fun paymentTransactionWithSurchargeSample(client: Client, amount: Amount, surcharge: Boolean? = true, compatibility: ClientCompatibility? = null, timeout: Long? = 833): Boolean {
        val log = client.log

        val surchargeText = if (surcharge == null) "ignoring" else if (surcharge) "with" else "without"
        val payment = PaymentTransactionWithSurchargeSamplePayment(amount, surcharge, log, surchargeText)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment %s surcharge: (%s, %s) -> %s: %s", surchargeText, request.id, timeout ?: "no code", payment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(110, textOf("Surcharge of @{amountSurcharge} applied", "@{amount} + @{amountSurcharge} = @{amountFinal}"))
            request.process()
        }
    }

    /**
     * Loyalty payment with configurable tipping. The mode label shown in logs is derived from the
     * resulting tipping object, not from the raw flags.
     */
    @JvmStatic
    fun loyaltyTransactionWithTippingSample(client: Client, amount: Amount, withTipping: Boolean? = true, variant: TippingVariant? = null, list: List<Double>? = null, percentage: Double = 100.0, tippingText: String? = null, compatibility: ClientCompatibility? = null, timeout: Long? = 991): Boolean {
        val log = client.log

        // A null withTipping leaves tipping unset ("ignoring"), and false turns it off explicitly.
        // With a variant, POS app tipping options are tried first; a null result falls back to
        // tipping options chosen in the Renbeza app.
        val tipping = when {
            // The branch order matters: null is checked before false, and only a true flag reaches
            // the variant check. percentage and list only take effect when a variant is given.
            withTipping == null -> null
            withTipping == false -> tippingOff()
            variant != null -> posAppTippingOptionsOf(variant, percentage, list, tippingText)
                    ?: renbezaAppTippingOptionsOf(tippingText)
            else -> renbezaAppTippingOptionsOf(tippingText)
        }

        // Labels the outcome: null gives "ignoring", a TippingOff gives "without", and anything
        // else gives "with". For example, withTipping = true and variant = null produce Renbeza
        // app options and the label "with".
        val tippingMode = if (tipping == null) "ignoring" else if (tipping is TippingOff) "without" else "with"
        val loyaltyPayment = LoyaltyTransactionWithTippingSampleLoyaltyPayment(amount, tipping, log, tippingMode)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment %s tipping: (%s, %s) -> %s: %s", tippingMode, request.id, timeout ?: "no code", loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            // Key 120 carries the tip prompt shown with the total, in addition to the loyalty text
            // at key 100.
            options.set(120, textOf("Add tip?", "Your total is @{amount}. Adding a tip is a great way to show appreciation for excellent service."))
            request.process()
        }
    }

    /**
     * Payment version of the tipping sample. The default timeout is 990 and no loyalty text is
     * set.
     */
    @JvmStatic
    fun paymentTransactionWithTippingSample(client: Client, amount: Amount, withTipping: Boolean? = true, variant: TippingVariant? = null, list: List<Double>? = null, percentage: Double = 100.0, tippingText: String? = null, compatibility: ClientCompatibility? = null, timeout: Long? = 990): Boolean {
        val log = client.log

        // Built the same way as in the loyalty sample. Passing withTipping = false short-circuits
        // to tippingOff() and ignores variant, list, percentage and tippingText.
        val tipping = when {
            withTipping == null -> null
            withTipping == false -> tippingOff()
            variant != null -> posAppTippingOptionsOf(variant, percentage, list, tippingText)
                    ?: renbezaAppTippingOptionsOf(tippingText)
            else -> renbezaAppTippingOptionsOf(tippingText)
        }

        val tippingMode = if (tipping == null) "ignoring" else if (tipping is TippingOff) "without" else "with"
        val payment = PaymentTransactionWithTippingSamplePayment(amount, tipping, log, tippingMode)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment %s tipping: (%s, %s) -> %s: %s", tippingMode, request.id, timeout ?: "no code", payment, request.capabilities)
            // Uses the options property and casts it, which throws ClassCastException if it is not
            // a TransactionRequestOptions.
            val options = request.options as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(120, textOf("Add tip?", "Your total is @{amount}. Adding a tip is a great way to show appreciation for excellent service."))
            request.process()
        }
    }

    /**
     * Loyalty payment that narrows the application ids, sets the card selection mode and logs the
     * compatibility the request reports as supported next to the one being applied.
     */
    @JvmStatic
    fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(client: Client, amount: Amount, scheme: Scheme? = null, cardSelection: Boolean? = true, applicationIds: Collection<Aid>? = null, compatibility: ClientCompatibility? = null, timeout: Long? = 1004): Boolean {
        val log = client.log

        val loyaltyPayment = LoyaltyTransactionWithApplicationIdsAndCardSelectionSampleLoyaltyPayment(amount, scheme, log)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment: (%s, %s) -> %s", request.id, request.requestCode ?: "no code", loyaltyPayment)
            val options = request.options() as TransactionRequestOptions
            val allApplicationIds = options.applicationIds
            // Without given application ids, a random third (at least one) of the available ones is used
            options.applicationIds = if (applicationIds.isNullOrEmpty()) allApplicationIds.shuffled().subList(0, (allApplicationIds.size / 3).coerceAtLeast(1)) else applicationIds
            options.cardSelection = cardSelection
            // Read before the compatibility option is assigned, and used only in the log message.
            val supportedCompatibility = request.supportedAction(true)
            options.compatibility = compatibility
            val selectedApplicationIds = options.applicationIds
            // Card selection is logged as "upfront" for true, "off" for false and "default" for
            // null. A null compatibility is shown as "default compatibility".
            log("Using %d (of %d) application id(s) for card selection mode %s with %s compatibility (%s): %s -> %s",
                    selectedApplicationIds.size, allApplicationIds.size,
                    when (cardSelection) {
                        true -> "upfront"
                        false -> "off"
                        else -> "default"
                    },
                    options.compatibility ?: "default compatibility", supportedCompatibility, selectedApplicationIds, allApplicationIds)
            request.process()
        }
    }

    /**
     * Payment that asks to store the card. The default is StoreCard.YES, and a confirmation text
     * is set at key 200.
     */
    @JvmStatic
    fun paymentTransactionWithStoreCardSample(client: Client, amount: Amount, storeCard: StoreCard? = StoreCard.YES, compatibility: ClientCompatibility? = null, timeout: Long? = 880): Boolean {
        val log = client.log

        // The when covers the three StoreCard values explicitly. The else branch catches null, and
        // any other value, as "ignoring".
        val storeCardMode = when (storeCard) {
            StoreCard.NO -> "without"
            StoreCard.YES -> "with lenient"
            StoreCard.YES_OR_CANCEL -> "with strict"
            else -> "ignoring"
        }
        val payment = PaymentTransactionWithStoreCardSamplePayment(amount, storeCard, log, storeCardMode)

        return client.transactionManager.requestFor(payment, timeout) { request ->
            log("Got request id for payment %s store card: (%s, %s) -> %s: %s", storeCardMode, request.id, timeout ?: "no code", payment, request.capabilities)
            val options = request.options as TransactionRequestOptions
            options.compatibility = compatibility
            options.setCardHolderLocale(Country.UnitedKingdom)
            options.set(200, textOf("Store @{cardName}?", "Please confirm storing your @{cardName}"))
            request.process()
        }
    }

    /**
     * Loyalty counterpart of the store card sample. It sets a US cardholder locale plus both the
     * loyalty text and the store card text.
     */
    @JvmStatic
    fun loyaltyTransactionWithStoreCardSample(client: Client, amount: Amount, storeCard: StoreCard? = StoreCard.YES, compatibility: ClientCompatibility? = null, timeout: Long? = 881): Boolean {
        val log = client.log

        val storeCardMode = when (storeCard) {
            StoreCard.NO -> "without"
            StoreCard.YES -> "with lenient"
            StoreCard.YES_OR_CANCEL -> "with strict"
            else -> "ignoring"
        }
        val loyaltyPayment = LoyaltyTransactionWithStoreCardSampleLoyaltyPayment(amount, storeCard, log, storeCardMode)

        return client.transactionManager.requestFor(loyaltyPayment, timeout) { request ->
            log("Got request id for loyalty payment %s store card: (%s, %s, %s) -> %s: %s", storeCardMode, request.id, timeout ?: "no code", storeCard, loyaltyPayment, request.capabilities)
            val options = request.options() as TransactionRequestOptions
            options.compatibility = compatibility
            options.cardHolderLocale = Locale.US
            options.set(100, textOf("Loyalty payment of @{amountFinal}", "@{cardName}: @{amount} - @{amountFinal} = @{amountDiscount} (@{amountDiscountPercentage})"))
            options.set(200, textOf("Store @{cardName}?", "Please confirm storing your @{cardName}"))
            request.process()
        }
    }

    /**
     * Processes a pending transaction, the one with the given request id or, when requestId is
     * null, one that the logs call "first". The options set receipts to the given tier, turn on
     * processing updates and fix the switch back timeout at 1000 ms.
     */
    @JvmStatic
    fun processPendingTransactionSample(client: Client, requestId: String? = null, tier: Tier? = null, timeout: Long? = null): Boolean {
        val log = client.log

        // Local handler whose requestId property holds the argument and is what the messages
        // inside refer to.
        class ProcessPendingTransactionSamplePendingTransaction(override val requestId: String?) : ProcessPendingTransaction, RequestHandler {

            override fun onSuccess(request: Request, transaction: Transaction?) {
                // The "No pending" message is logged when the transaction or its type is null. The
                // success log call sits inside the condition, so if that call returns null the "No
                // pending" message is logged as well.
                if (transaction == null || transaction.type == null || log("Pending %s transaction processed: %s: %s -> %s", transaction.type?.name?.lowercase(), transaction.requestId, transaction, request) == null)
                    log("No pending transaction available: %s -> %s", requestId ?: "first", request)
            }

            /**
             * Reports the type and card data that the Renbeza app read, logging the card's aid and
             * acquirer aid.
             */
            override fun onCardData(request: Request, type: TransactionType, data: CardData) {
                log("Card data read in Renbeza app for %s: %s -> %s", type.name.lowercase(), data.aid, data.acquirerAid)
            }

            override fun onProcessing(request: Request, requestId: String?) {
                log("Request %s ~%d ms ago in Renbeza: %s", requestId, request.sinceLastUpdate(), request)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // Same template logic as the other failure handlers, with the no-request message
                // reading "get request id for process pending transaction".
                log(failure.asFailureException(request), "Could not ${if (request == null) "get request id for process " else "process "}pending transaction${if (request == null) ": %s" else ": $request -> %s"}", failure)
            }

        }

        val pendingTransaction = ProcessPendingTransactionSamplePendingTransaction(requestId)

        return client.transactionManager.requestFor(pendingTransaction, timeout) { request ->
            log("Got request id to process pending transaction: (%s, %s) -> %s", request.id, timeout ?: "no code", pendingTransaction)
            val options = request.options() as TransactionRequestOptions
            // tier may be null and is assigned as is. The switch back timeout here ignores the
            // caller's timeout parameter, which only goes to requestFor.
            options.receipt = tier
            options.processingUpdates = true
            options.switchBackTimeout = 1000L
            request.process()
        }
    }

}
