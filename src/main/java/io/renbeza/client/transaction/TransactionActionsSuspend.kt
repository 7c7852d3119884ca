/*
 * Provides suspending entry points for transaction actions such as cancel, receipt and transaction
 * lookup, loyalty and plain payment, pending processing, refund, and batch and transaction
 * listing. Each call function defines a local action class that carries its arguments, forwards
 * manager failure callbacks to the two-argument onFailure, and builds a log string with stringify.
 * Single-result actions go through TransactionManager.awaitRequest with an optional request
 * options hook, and list actions go through awaitCall. The callCatching variants take a Client,
 * call the matching call on client.transactionManager, and turn both results and thrown errors
 * into an Outcome instead of letting exceptions escape. A second loyalty overload adapts a
 * suspending amount lookup onto the callback interface the action expects.
 */
package io.renbeza.client.transaction

import io.renbeza.client.outcomeOf
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Outcome
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.support.ActionCallback
import io.renbeza.client.meta.support.CallAction
import io.renbeza.client.meta.support.ListAction
import io.renbeza.client.meta.support.OutcomeFactory
import io.renbeza.client.meta.support.awaitRequest
import io.renbeza.client.meta.support.awaitCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Suspending form of the loyalty amount lookup; a null return is handed to outcomeOf unchanged by
 * the bridging loyalty overload further down.
 */
@HandledThread
typealias LoyaltyTransactionOnAmountSuspend = suspend (Request, LoyaltyToken) -> Amount?

typealias TransactionRequestOptionsCallback = (Request, RequestOptions, TransactionRequestOptions?) -> Unit

/**
 * Cancels the transaction for requestId; when requestId is null the log text calls the target
 * "latest". The caller's options hook is wrapped, not passed straight through, so that the locale
 * argument can be applied after it.
 */
@Require(privileges = [Privileges.CANCELLATION])
suspend fun CancelTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String? = null,
    locale: Locale? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Transaction {

    // Local to this function, so each call builds a fresh action holding just these arguments;
    // onFailure drops the manager and forwards to the interface's two-argument form.
    class CancelCall(override val requestId: String?, private val locale: Locale?) : CallAction<Transaction>(), CancelTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("CancelTransaction.callAwait", "request-id: ${requestId ?: "latest"}; locale: ${locale ?: "default"}")
    }

    // The caller's hook runs first and the locale is written afterwards, so a non-null locale
    // overrides any cardHolderLocale the caller set. A null locale, or a null transaction-specific
    // options object, leaves that field as the caller's hook left it.
    val optionsValue = RequestHandlerOnTransactionRequestOptions { request, requestOptions, cancelTransactionRequestOptions ->
        options?.onRequestOptions(request, requestOptions)

        if (locale != null && cancelTransactionRequestOptions != null) {
            cancelTransactionRequestOptions.cardHolderLocale = locale
        }
    }

    // timeOut is passed through as given, including null.
    return manager.awaitRequest(CancelCall(requestId, locale), timeOut, optionsValue)
}

/**
 * Fetches the receipt for a known requestId. Unlike cancel, there is no caller options hook, so
 * the locale is the only request option this function can affect.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS])
suspend fun GetReceipt.Caller.call(
    manager: TransactionManager,
    requestId: String,
    locale: Locale? = null,
    timeOut: Long? = null
): Receipt {

    // The log text shows "default" when no locale was given.
    class GetReceiptCall(override val requestId: String, private val locale: Locale?) : CallAction<Receipt>(), GetReceipt {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("GetReceipt.callAwait", "request-id: $requestId; locale: ${locale ?: "default"}")
    }

    // cardHolderLocale is only written for a non-null locale, so a null locale keeps whatever
    // value the options object already had.
    val optionsValue = RequestHandlerOnTransactionRequestOptions { request, requestOptions, transactionRequestOptions ->
        if (locale != null && transactionRequestOptions != null) transactionRequestOptions.cardHolderLocale = locale
    }

    return manager.awaitRequest(GetReceiptCall(requestId, locale), timeOut, optionsValue)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS])
suspend fun GetTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String,
    locale: Locale? = null,
    timeOut: Long? = null
): Transaction {

    // The log labels the locale as "receipt", printing "no" when it is null, because the locale
    // here also selects the receipt tier.
    class GetTransactionCall(override val requestId: String, private val locale: Locale?) : CallAction<Transaction>(), GetTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("GetTransaction.callAwait", "request-id: $requestId; receipt: ${locale ?: "no"}")
    }

    // The locale picks the receipt tier: with Locale.GERMANY the receipt is Tier.LOCAL and
    // cardHolderLocale is GERMANY, and with null it is Tier.REMOTE and cardHolderLocale is set to
    // null. Unlike cancel and receipt, a null locale still overwrites the field.
    val optionsValue = RequestHandlerOnTransactionRequestOptions { request, requestOptions, transactionRequestOptions ->
        transactionRequestOptions?.receipt = if (locale != null) Tier.LOCAL else Tier.REMOTE
        if (transactionRequestOptions != null) transactionRequestOptions.cardHolderLocale = locale
    }

    return manager.awaitRequest(GetTransactionCall(requestId, locale), timeOut, optionsValue)
}

/**
 * Callback based loyalty purchase; onAmount supplies the final amount once the loyalty
 * token is known.
 */
@Require(privileges = [Privileges.PURCHASE])
suspend fun LoyaltyTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: LoyaltyTransactionOnAmount
): Transaction {

    // Holds the purchase arguments together with the amount callback, so the manager can ask for
    // the final amount in the middle of the request.
    class LoyaltyCall(
        override val amount: Amount,
        override val scheme: Scheme?,
        override val posReferenceNumber: String?,
        override val storeCard: StoreCard?,
        override val surcharge: Boolean?,
        override val tipping: Tipping?,
        private val amountOnLoyaltyToken: LoyaltyTransactionOnAmount
    ) : CallAction<Transaction>(), LoyaltyTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        /**
         * Each amount request from the manager, with its loyalty token and callback, is handed to
         * the onAmount supplied by the caller. That callback must eventually complete or fail the
         * callback, or the purchase cannot continue.
         */
        override fun onAmount(request: Request, loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) = amountOnLoyaltyToken.onAmount(request, loyaltyToken, callback)
        /**
         * Optional parts are appended only when set. For example, amount A with all defaults logs
         * "amount: A; scheme: default; pos-ref-num: none" and adds no store-card, surcharge or
         * tipping segment.
         */
        override fun toString() = stringify("LoyaltyTransaction.callAwait", "amount: $amount; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}" + (if (storeCard != null) "; store-card: $storeCard" else "") + (if (surcharge != null) "; surcharge: $surcharge" else "") + if (tipping != null) "; tipping: $tipping" else "")
    }

    // The caller's options hook goes through unwrapped, since this action adds no request options
    // of its own.
    return manager.awaitRequest(LoyaltyCall(amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, onAmount), timeOut, options)
}

/**
 * amount may be null, which the log shows as "late"; the privilege list includes
 * PURCHASE_LATE_AMOUNT next to PURCHASE.
 */
@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
suspend fun PaymentTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Transaction {

    // Same fields as the loyalty action except for the amount callback and the nullable amount.
    class PaymentCall(
        override val amount: Amount?,
        override val scheme: Scheme?,
        override val posReferenceNumber: String?,
        override val storeCard: StoreCard?,
        override val surcharge: Boolean?,
        override val tipping: Tipping?
    ) : CallAction<Transaction>(), PaymentTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("PaymentTransaction.callAwait", "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}" + (if (storeCard != null) "; store-card: $storeCard" else "") + (if (surcharge != null) "; surcharge: $surcharge" else "") + if (tipping != null) "; tipping: $tipping" else "")
    }

    return manager.awaitRequest(PaymentCall(amount, scheme, posReferenceNumber, storeCard, surcharge, tipping), timeOut, options)
}

/**
 * Processes a pending transaction; a null requestId is logged as "first". The privilege list
 * includes remote lookup together with both purchase and refund.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
suspend fun ProcessPendingTransaction.Caller.call(
    manager: TransactionManager,
    requestId: String? = null,
    tier: Tier? = null,
    timeOut: Long? = null
): Transaction {

    // tier is kept only for the log text here; it reaches the request through the options hook
    // below.
    class ProcessPendingCall(override val requestId: String?, private val tier: Tier?) : CallAction<Transaction>(), ProcessPendingTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("ProcessPendingTransaction.callAwait", "request-id: ${requestId ?: "first"}; receipt: ${tier ?: "no"}")
    }

    // The receipt tier is only overridden when a tier is given, so null keeps the existing receipt
    // setting.
    val optionsValue = RequestHandlerOnTransactionRequestOptions { request, requestOptions, transactionRequestOptions ->
        if (tier != null && transactionRequestOptions != null) {
            transactionRequestOptions.receipt = tier
        }
    }

    return manager.awaitRequest(ProcessPendingCall(requestId, tier), timeOut, optionsValue)
}

/**
 * Refund with a nullable amount, logged as "late" when null; it takes no store-card, surcharge or
 * tipping arguments.
 */
@Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
suspend fun RefundTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Transaction {

    // The defaults on scheme and posReferenceNumber are never used here, because the call below
    // passes all three values.
    class RefundCall(
        override val amount: Amount?,
        override val scheme: Scheme? = null,
        override val posReferenceNumber: String? = null
    ) : CallAction<Transaction>(), RefundTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("RefundTransaction.callAwait", "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}")
    }

    return manager.awaitRequest(RefundCall(amount, scheme, posReferenceNumber), timeOut, options)
}

/**
 * Lists batches; it takes only a timeout, and the result is the whole list returned by awaitCall.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
suspend fun GetBatches.Caller.call(
    manager: TransactionManager,
    timeOut: Long? = null
): List<Batch> {

    // Uses ListAction with no constructor argument, unlike GetTransactionsCall, which passes one.
    class GetBatchesCall : ListAction<Batch>(), GetBatches {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        override fun toString() = stringify("GetBatches.callAwait")
    }

    // List actions go through awaitCall, with no request options.
    return manager.awaitCall(timeOut, GetBatchesCall())
}

/**
 * Lists transactions; batchNumber, origin and entity are all optional filters, carried on the
 * action as overrides.
 */
@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
suspend fun GetTransactions.Caller.call(
    manager: TransactionManager,
    batchNumber: String? = null,
    origin: Tier? = null,
    entity: Entity? = null,
    timeOut: Long? = null
): List<Transaction> {

    // Passes 1000 to the ListAction constructor.
    class GetTransactionsCall(
        override val batchNumber: String?,
        override val origin: Tier?,
        override val entity: Entity?
    ) : ListAction<Transaction>(1000), GetTransactions {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = onFailure(request, failure)
        /**
         * The log shows entity when it is set and origin otherwise. For example, entity E gives
         * "batch-number: none; entity: E", while no entity and no origin gives "batch-number:
         * none; origin: any".
         */
        override fun toString() = stringify("GetTransactions.callAwait", "batch-number: ${batchNumber ?: "none"}; " + if (entity != null) "entity: $entity" else "origin: ${origin ?: "any"}")
    }

    // awaitCall takes the timeout before the action, the reverse of awaitRequest's argument order.
    return manager.awaitCall(timeOut, GetTransactionsCall(batchNumber, origin, entity))
}

// Bridges the suspending amount lookup to the callback based LoyaltyTransactionOnAmount, running it in the scope of the pending request.
@Require(privileges = [Privileges.PURCHASE])
suspend fun LoyaltyTransaction.Caller.call(
    manager: TransactionManager,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmountSuspend: LoyaltyTransactionOnAmountSuspend
): Transaction = call(manager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, timeOut, options, LoyaltyTransactionOnAmount { request, loyaltyToken, callback ->
    val action = request.action as CallAction<*>
    // The cast is unchecked; fail, failWith and invoke on ActionCallback are needed, and the
    // request's action is assumed to be a CallAction.
    @Suppress("UNCHECKED_CAST")
    val actionCallback = callback as ActionCallback<Amount>

    // A request that is no longer alive fails at once instead of starting a coroutine.
    if (action.alive) {
        // The launch reuses the coroutine context from the action's continuation. When there is no
        // continuation or context, nothing is launched and the callback is not called from here.
        action.continuation?.context?.let { context ->
            CoroutineScope(context).launch {
                // A throw from onAmountSuspend, cancellation included, becomes a failure Outcome
                // instead of escaping the launched coroutine.
                val outcome = try {
                    outcomeOf(Amount::class.java, onAmountSuspend(request, loyaltyToken), null)
                } catch (e: Throwable) {
                    OutcomeFactory.failureOf(throwable = e)
                }
                // A failure goes to fail, and otherwise the result is cast to Amount and delivered
                // through invoke, so exactly one of the two is called per launch.
                val failure = outcome.failure
                if (failure != null) {
                    actionCallback.fail(request, failure)
                } else {
                    actionCallback.invoke(request, outcome.result as Amount)
                }
            }
        }
    } else {
        // Code 330 with Tier.LOCAL marks the failure as raised on this side, without calling
        // onAmountSuspend.
        actionCallback.failWith(request, 330, message = "scope not alive", tier = Tier.LOCAL)
    }
})

/**
 * The callCatching variants below take a Client instead of a manager and use
 * client.transactionManager. Any exception from the suspending call, including timeouts and
 * cancellation, comes back as a failure Outcome.
 */
@Require(privileges = [Privileges.CANCELLATION])
suspend fun CancelTransaction.Caller.callCatching(
    client: Client,
    requestId: String? = null,
    locale: Locale? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Outcome<Transaction> = try {
    // A successful Transaction is wrapped with outcomeOf and a null third argument.
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, locale, timeOut, options), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
suspend fun GetBatches.Caller.callCatching(
    client: Client,
    timeOut: Long? = null
): Outcome<List<Batch>> = try {
    // The raw List class is passed to outcomeOf because the element type is erased at runtime; the
    // same applies to GetTransactions below.
    outcomeOf(List::class.java, call(client.transactionManager, timeOut), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS])
suspend fun GetReceipt.Caller.callCatching(
    client: Client,
    requestId: String,
    locale: Locale? = null,
    timeOut: Long? = null
): Outcome<Receipt> = try {
    // Same wrapping as cancel; requestId is required here.
    outcomeOf(Receipt::class.java, call(client.transactionManager, requestId, locale, timeOut), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS])
suspend fun GetTransaction.Caller.callCatching(
    client: Client,
    requestId: String,
    locale: Locale? = null,
    timeOut: Long? = null
): Outcome<Transaction> = try {
    // The locale also selects the receipt tier in the call it delegates to.
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, locale, timeOut), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE])
suspend fun GetTransactions.Caller.callCatching(
    client: Client,
    batchNumber: String? = null,
    origin: Tier? = null,
    entity: Entity? = null,
    timeOut: Long? = null
): Outcome<List<Transaction>> = try {
    // Filters are forwarded unchanged, in the same order as the call overload expects.
    outcomeOf(List::class.java, call(client.transactionManager, batchNumber, origin, entity, timeOut), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.PURCHASE])
suspend fun LoyaltyTransaction.Caller.callCatching(
    client: Client,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmount: LoyaltyTransactionOnAmount
): Outcome<Transaction> = try {
    // Resolves to the callback-based loyalty call, because onAmount has type
    // LoyaltyTransactionOnAmount.
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, timeOut, options, onAmount), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.PURCHASE])
suspend fun LoyaltyTransaction.Caller.callCatching(
    client: Client,
    amount: Amount,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null,
    onAmountSuspend: LoyaltyTransactionOnAmountSuspend
): Outcome<Transaction> = try {
    // Resolves to the suspending bridge overload, so the amount lookup runs in the waiting call's
    // coroutine context.
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, timeOut, options, onAmountSuspend), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
suspend fun PaymentTransaction.Caller.callCatching(
    client: Client,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
    surcharge: Boolean? = null,
    tipping: Tipping? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Outcome<Transaction> = try {
    // A null amount is passed through for a late-amount purchase.
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, timeOut, options), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.GET_TRANSACTIONS_REMOTE, Privileges.PURCHASE, Privileges.REFUND])
suspend fun ProcessPendingTransaction.Caller.callCatching(
    client: Client,
    requestId: String? = null,
    tier: Tier? = null,
    timeOut: Long? = null
): Outcome<Transaction> = try {
    // Forwards the tier, which only changes the receipt setting when it is non-null.
    outcomeOf(Transaction::class.java, call(client.transactionManager, requestId, tier, timeOut), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}

@Require(privileges = [Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT])
suspend fun RefundTransaction.Caller.callCatching(
    client: Client,
    amount: Amount?,
    scheme: Scheme? = null,
    posReferenceNumber: String? = null,
    timeOut: Long? = null,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Outcome<Transaction> = try {
    // Refund takes no store-card, surcharge or tipping, so only these six arguments are forwarded.
    outcomeOf(Transaction::class.java, call(client.transactionManager, amount, scheme, posReferenceNumber, timeOut, options), null)
} catch (e: Throwable) {
    OutcomeFactory.failureOf(throwable = e)
}
