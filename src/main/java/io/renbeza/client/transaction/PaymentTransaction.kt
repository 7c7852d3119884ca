package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.onRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.request

/**
 * A payment transaction purchases goods for the given amount.
 *
 * @see RefundTransaction
 */
@Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
interface PaymentTransaction : TransactionAction<Transaction>, MustRemainInBackground<Transaction> {

    /**
     * The amount of the payment, or null for a late amount.
     */
    val amount: Amount?

    /**
     * The optional pos reference number or null if one was not provided.
     */
    // Defaults to null, so implementations override it only when they provide a value. Callers
    // must handle null.
    val posReferenceNumber: String? get() = null

    /**
     * The optional scheme to initiate the purchase with or null if none was provided.
     */
    // Defaults to null, meaning no scheme was chosen. Callers must handle null before using it.
    val scheme: Scheme? get() = null

    /**
     * Null by default, as are surcharge and tipping. Only non-null values appear in the
     * description.
     */
    val storeCard: StoreCard? get() = null

    val surcharge: Boolean? get() = null

    val tipping: Tipping? get() = null

    companion object Caller : Action.Caller {

        /**
         * Requests a payment of [amount], null for a late amount, through [transactionManager]; [callback] gets
         * the transaction or the failure. Unless [requestOverrider] is false the request is processed
         * at once; else the caller sets its options and processes it. Null if the manager does not
         * accept the payment.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT])
        fun call(
            transactionManager: TransactionManager,
            amount: Amount?,
            scheme: Scheme? = null,
            posReferenceNumber: String? = null,
            @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
            surcharge: Boolean? = null,
            tipping: Tipping? = null,
            requestOverrider: Boolean? = true,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request? {
            // No defaultAmount fallback here, unlike LoyaltyTransaction: a null amount stays null.
            val action = object : PaymentTransaction, RequestHandlerOnRequest {
                // Null is passed through unchanged and stands for a late amount.
                override val amount: Amount? = amount
                override val scheme: Scheme? = scheme
                override val posReferenceNumber: String? = posReferenceNumber
                override val storeCard: StoreCard? = storeCard
                override val surcharge: Boolean? = surcharge
                override val tipping: Tipping? = tipping

                // Implementing RequestHandlerOnRequest gives the action its Request, which is
                // passed on with the caller's callback.
                override fun onRequest(request: Request) = onRequest(callback, request)

                override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // A null amount is described as "late", and optional parts are appended only when
                // set.
                override fun toString() = ManagerAdapter.describe(this, "PaymentTransaction.call", null, "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}" + (if (storeCard != null) "; store-card: $storeCard" else "") + (if (surcharge != null) "; surcharge: $surcharge" else "") + if (tipping != null) "; tipping: $tipping" else "")
            }
            // Null and true both process the request at once. With an explicit false the caller
            // sets the options and processes it.
            return transactionManager.request(action, requestCode, requestOverrider != false)
        }
    }
}
