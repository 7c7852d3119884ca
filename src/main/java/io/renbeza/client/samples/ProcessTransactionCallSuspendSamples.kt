/*
 * Runs payment, loyalty, refund, cancel and pending-transaction requests from coroutines, logging
 * each outcome through the client's logger. Each operation appears in two styles: one calls `call`
 * on `client.transactionManager`, catches `FailureException` and turns it into a logged null; the
 * other calls `callCatching` on the client and destructures a (transaction, failure) pair with the
 * imported `component1`/`component2` extensions. Optional request handlers are passed in alongside
 * the call to adjust the outgoing request options, such as receipt tier, locale and application
 * ids. Loyalty samples also supply a callback that receives the loyalty token and answers with the
 * amount to charge. No state is shared between the samples; each reads only its own arguments and
 * the client.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.TransactionRequestOptions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching

import java.util.Locale
import kotlin.coroutines.coroutineContext

/**
 * Silences unused-parameter warnings for every sample declared in the object.
 */
@Suppress("UNUSED_PARAMETER")
object ProcessTransactionCallSuspendSamples {

    /**
     * Picks one of five log messages by comparing the requested scheme with the scheme on the
     * result; for example, passing null and getting back a non-null `result.scheme` logs the
     * "default scheme" message.
     */
    suspend fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // This style relies on `FailureException` for failure, so `result` is read without
            // null checks below.
            val result = PaymentTransaction.call(client.transactionManager, amount, scheme)

            if (scheme == null) {
                if (result.scheme != null)
                    log("Processed payment with default scheme: %s -> %s: %s -> %s", result.state, result.store, result.scheme, result)
                else
                    log("Processed payment with no scheme (no default): %s -> %s: %s", result.state, result.store, result)
                
            } else if (scheme == Scheme.NO_SCHEME) {
                // `NO_SCHEME` was asked for explicitly, so a non-null scheme on the result is
                // logged as a default that took its place.
                if (result.scheme != null)
                    log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s", result.state, result.store, result.scheme, result)
                else
                    log("Processed payment with no scheme: %s -> %s: %s", result.state, result.store, result)

            } else {
                log("Processed payment with specified scheme: %s -> %s: %s -> %s", result.state, result.store, result.scheme, result)
            }
            
            return result

        } catch (e: FailureException) {
            // The throwable-first overload of `log` records the exception, tagged with the failed
            // request's id.
            log(e, "Could not process payment: %s", e.failure.requestId)
            null
        }
    }
    
    /**
     * Same payment as above, but failure arrives as a value instead of an exception, so no
     * try/catch is needed.
     */
    suspend fun paymentTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
    
        val log = client.log
    
        // `callCatching` takes the whole client rather than its transaction manager; `failure` is
        // non-null in the failure case handled below.
        val (transaction, failure) = PaymentTransaction.callCatching(client, amount, scheme)
        
        if (failure != null)
            log(failure.error, "Could not process payment: %s", failure.requestId)
        
        // Returned whether or not a failure was logged, so the caller receives whatever
        // transaction the outcome carried, possibly null.
        return transaction
    }

    /**
     * Takes no amount parameter; the amount is read back from the result for logging.
     */
    suspend fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // Passes null as the amount, so none is fixed when the request is made.
            val result = PaymentTransaction.call(client.transactionManager, null, scheme)

            log("Processed payment: %s -> %s: %s -> %s", result.state, result.store, result.amount, result)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process payment: %s", e.failure.requestId)
            null
        }
    }

    suspend fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // The handler gets nullable options; the safe calls make a null options object a no-op
            // instead of a crash.
            val options = RequestHandlerOnTransactionRequestOptions { _, _, options ->
                options?.receipt = Tier.LOCAL
                options?.cardHolderLocale = Locale.US
            }
            
            // `options` is passed by name so the scheme and amount keep their positions and the
            // remaining defaults stay untouched.
            val result = PaymentTransaction.call(client.transactionManager, amount, scheme, options = options)

            log("Processed payment with localised receipt: %s -> %s: %s", result.state, result.store, result)

            val receipt = result.receipt
            // Falls back to the literal "no receipt" when the result carries no receipt, so the
            // log line is always written.
            val locale = receipt?.locale ?: "no receipt"
            log("Receipt locale: %s", locale)

            // `format()` renders the receipt as text, which is logged as a message of its own.
            val text = receipt?.format() ?: "no receipt"
            log(text)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process payment: %s", e.failure.requestId)
            null
        }
    }
    
    /**
     * Outcome-style twin of the receipt sample; only the success branch reads the receipt.
     */
    suspend fun paymentTransactionWithReceiptOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
    
        val log = client.log

        val options = RequestHandlerOnTransactionRequestOptions { _, _, options ->
            options?.receipt = Tier.LOCAL
            options?.cardHolderLocale = Locale.US
        }
    
        val (transaction, failure) = PaymentTransaction.callCatching(client, amount, scheme, options = options)
        
        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
            
        } else {
            // `transaction` is nullable in this style, so every access goes through a safe call
            // even on the success branch.
            log("Processed payment with localised receipt: %s -> %s: %s", transaction?.state, transaction?.store, transaction)

            val receipt = transaction?.receipt
            val locale = receipt?.locale ?: "no receipt"
            log("Receipt locale: %s", locale)

            val text = receipt?.format() ?: "no receipt"
            log(text)
        }
        
        return transaction
    }

    suspend fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // The callback casts `request.action()` to `LoyaltyTransaction`; a request carrying
            // any other action type makes the cast throw `ClassCastException`.
            val result = LoyaltyTransaction.call(client.transactionManager, amount, scheme, onAmount = LoyaltyTransactionOnAmount { request, token, callback ->
                val transaction = request.action() as LoyaltyTransaction
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                // Answers through the supplied callback with half of the transaction amount,
                // computed with `Amount`'s division operator.
                callback.invoke(request, transaction.amount / 2)
            })

            log("Processed loyalty payment: %s -> %s: %s", result.state, result.store, result)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process loyalty payment: %s", e.failure.requestId)
            null
        }
    }
    
    suspend fun loyaltyTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
    
        val log = client.log
    
        // Built ahead of the call so it can be handed to `callCatching` as a named argument; it
        // has the same halving logic as the sample above.
        val onAmount = LoyaltyTransactionOnAmount { request, token, callback ->
            val transaction = request.action() as LoyaltyTransaction
            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            callback.invoke(request, transaction.amount / 2)
        }
    
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme, onAmount = onAmount)
        
        if (failure != null)
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        
        return transaction
    }

    /**
     * Logs the coroutine context before the call and again inside the amount lambda, which shows
     * on which context the lambda runs.
     */
    suspend fun loyaltyTransactionSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {

        val log = client.log
    
        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)
    
        return try {
    
            // The suspend form returns the amount directly rather than invoking a callback; the
            // last expression, half the transaction amount, is the answer.
            val onAmountSuspend: suspend (Request, LoyaltyToken) -> Amount = { request, token ->
                log("Coroutine context in 'LoyaltyTransactionOnAmountSuspend': %s", coroutineContext)
                val transaction = request.action() as LoyaltyTransaction
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                transaction.amount / 2
            }
        
        
            // Passing `onAmountSuspend` instead of `onAmount` selects the suspending amount hook.
            val result = LoyaltyTransaction.call(client.transactionManager, amount, scheme, onAmountSuspend = onAmountSuspend)

            log("Processed loyalty payment: %s -> %s: %s", result.state, result.store, result)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process loyalty payment: %s", e.failure.requestId)
            null
        }
    }
    
    suspend fun loyaltyTransactionOutcomeSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
    
        val log = client.log
    
        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)
    
        // Identical to the lambda in the throwing variant; only the failure handling differs.
        val onAmountSuspend: suspend (Request, LoyaltyToken) -> Amount = { request, token ->
            log("Coroutine context in 'LoyaltyTransactionOnAmountSuspend': %s", coroutineContext)
            val transaction = request.action() as LoyaltyTransaction
            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            transaction.amount / 2
        }
    
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme, onAmountSuspend = onAmountSuspend)
        
        if (failure != null)
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        
        return transaction
    }

    /**
     * Narrows the application ids offered for card selection, then charges the full requested
     * amount once a loyalty token arrives.
     */
    suspend fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(client: Client, amount: Amount, scheme: Scheme? = null, preferredApplicationIds: Collection<Aid>? = null): Transaction? {
        
        val log = client.log
    
        // Shuffle the application ids to get a random order of preference, and limit the list, unless preferred ones are given.
        val options = RequestHandlerOnTransactionRequestOptions { _, _, options ->
            
            // Mutate provided options if present: use the preferred application ids, or a shuffled half of the available ones if none are preferred.
            options?.also { options ->
                options.applicationIds?.also { applicationIds ->
                    options.applicationIds = if (preferredApplicationIds.isNullOrEmpty()) applicationIds.shuffled().subList(0, applicationIds.size / 2) else preferredApplicationIds
                    // Card selection is switched on only when the options already listed
                    // application ids; with no list, the options are left as they were.
                    options.cardSelection = true
                    // With four available ids and no preferred ones, for example, two shuffled ids
                    // are used; a single available id gives 1 / 2 = 0 and so an empty list.
                    log("Using application ids for card selection mode upfront: %s -> %s", options.applicationIds, applicationIds)
                }
            }
        }

        // Reads the options back from the request to log which application ids were in effect, and
        // ignores the token when choosing the amount, always returning the requested `amount`.
        val onAmountSuspend: suspend (Request, LoyaltyToken) -> Amount = { request, token ->
            val options = request.options() as TransactionRequestOptions
            log("Incoming loyalty token for specific application id: %s -> %s: %s", token.aid, options.applicationIds, request)
            amount
        }
    
        // Both hooks go into one call: the options handler shapes the request, and the suspend
        // lambda supplies the amount.
        val (transaction, failure) = LoyaltyTransaction.callCatching(client, amount, scheme, options = options, onAmountSuspend = onAmountSuspend)
        
        if (failure != null)
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        
        return transaction
    }

    suspend fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // Same throwing pattern as the payment sample, with the refund transaction type.
            val result = RefundTransaction.call(client.transactionManager, amount, scheme)

            log("Processed refund: %s -> %s: %s", result.state, result.store, result)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process refund: %s", e.failure.requestId)
            null
        }
    }
    
    suspend fun refundTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
    
        val log = client.log
    
        // Destructured exactly like the payment outcome; the transaction is returned even when a
        // failure was logged.
        val (transaction, failure) = RefundTransaction.callCatching(client, amount, scheme)
        
        if (failure != null)
            log(failure.error, "Could not process payment: %s", failure.requestId)
        
        return transaction
    }

    suspend fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {

        val log = client.log

        return try {

            // Null amount, as in the late-amount payment, so the logged `result.amount` is the
            // amount the refund ended with.
            val result = RefundTransaction.call(client.transactionManager, null, scheme)

            log("Processed refund: %s -> %s: %s -> %s", result.state, result.store, result.amount, result)

            return result

        } catch (e: FailureException) {
            log(e, "Could not process refund: %s", e.failure.requestId)
            null
        }
    }

    /**
     * Both the transaction id and the locale default to null and are passed through unchanged.
     */
    suspend fun cancelTransactionSample(client: Client, transactionId: String? = null, locale: Locale? = null): Transaction? {

        val log = client.log

        return try {

            val result = CancelTransaction.call(client.transactionManager, transactionId, locale)

            log("Processed cancellation: %s -> %s: %s", result.state, result.store, result)

            return result

        } catch (e: FailureException) {
            // Logs the requested transaction id next to the failed request id, so a null id shows
            // up as such in the message.
            log(e, "Could not process payment: %s -> %s", e.failure.requestId, transactionId)
            null
        }
    }
    
    suspend fun cancelTransactionOutcomeSample(client: Client, transactionId: String? = null, locale: Locale? = null): Transaction? {
    
        val log = client.log
    
        // The success branch logs the cancellation; a failure logs both ids, and the possibly null
        // transaction is returned in either case.
        val (transaction, failure) = CancelTransaction.callCatching(client, transactionId, locale)
        
        if (failure != null)
            log(failure.error, "Could not process payment: %s -> %s", failure.requestId, transactionId)
        else
            log("Processed cancellation: %s -> %s: %s", transaction?.state, transaction?.store, transaction)
        
        return transaction
    }

    /**
     * Unlike the other calls, this result is nullable, so a null result is handled rather than
     * treated as a failure.
     */
    suspend fun processPendingTransactionSample(client: Client, transactionId: String? = null, tier: Tier? = null): Transaction? {

        val log = client.log

        return try {

            val result = ProcessPendingTransaction.call(client.transactionManager, transactionId, tier)

            // A null result, or a type other than purchase or refund, goes to the else branch;
            // with a null `transactionId` that branch logs "first".
            when (result?.type) {
                TransactionTypes.PURCHASE -> log("Pending payment transaction processed: %s -> %s", result?.requestId, result)
                TransactionTypes.REFUND -> log("Pending refund transaction processed: %s -> %s", result?.requestId, result)
                else -> log("No pending transaction available: %s", transactionId ?: "first")
            }

            return result

        } catch (e: FailureException) {
            log(e, "Could not process pending transaction: %s -> %s", e.failure.requestId, transactionId)
            null
        }
    }
    
    suspend fun processPendingTransactionOutcomeSample(client: Client, transactionId: String? = null, tier: Tier? = null): Transaction? {
    
        val log = client.log
    
        val (transaction, failure) = ProcessPendingTransaction.callCatching(client, transactionId, tier)
        
        if (failure != null)
            log(failure.error, "Could not process pending transaction: %s -> %s", failure.requestId, transactionId)
        
        else when (transaction?.type) {
            TransactionTypes.PURCHASE -> log("Pending payment transaction processed: %s -> %s", transaction?.requestId, transaction)
            TransactionTypes.REFUND -> log("Pending refund transaction processed: %s -> %s", transaction?.requestId, transaction)
            else -> log("No pending transaction available: %s", transactionId ?: "first")
        }
        
        return transaction
    }

}
