package io.renbeza.client.transaction

import app.transaction.defaultAmount
import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.CallerCallback
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.onRequest
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.support.ManagerAdapter
import io.renbeza.client.meta.support.request

/**
 * A loyalty transaction, in which the amount for a loyalty id is provided via [onAmount].
 *
 * @see LoyaltyId
 */
@Require(privileges = [Privileges.PURCHASE])
interface LoyaltyTransaction : TransactionAction<Transaction>, MustRemainInBackground<Transaction> {

    /**
     * The amount of the transaction.
     */
    val amount: Amount

    /**
     * The scheme of the transaction, or null for the default.
     */
    val scheme: Scheme? get() = null

    /**
     * The pos reference number, or null if none was provided.
     */
    val posReferenceNumber: String? get() = null

    /**
     * A non-null value needs the STORE_CARD privilege on the call parameter.
     */
    val storeCard: StoreCard? get() = null

    /**
     * Null means the caller made no surcharge choice. Only a non-null value appears in the
     * description.
     */
    val surcharge: Boolean? get() = null

    val tipping: Tipping? get() = null

    /**
     * Invoked with the request in which the loyalty action is being processed and the loyalty id for which the
     * amount is requested.
     *
     * @param request The processing request.
     * @param loyaltyId The loyalty id.
     * @param callback The callback allowing the provision of the amount.
     * @see Amount
     */
    fun onAmount(request: Request, loyaltyId: LoyaltyToken, callback: Action.Callback<Amount>)

    /**
     * The second overload takes askAmount second and a non-null amount, and Java sees it as
     * callAskingAmount.
     */
    companion object Caller : Action.Caller {

        /**
         * Requests a loyalty payment of [amount], zero DKK if null as for the SDK's own loyalty
         * actions, through [transactionManager]; [onAmount] supplies the final amount once the
         * loyalty token is known, and [callback] gets the transaction or the
         * failure. Unless [requestOverrider] is false the request is processed at once. Null if the
         * manager does not accept the payment.
         */
        @JvmStatic
        @JvmOverloads
        @Require(privileges = [Privileges.PURCHASE])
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
            onAmount: LoyaltyTransactionOnAmount,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request? {
            val action = object : LoyaltyTransaction, RequestHandlerOnRequest {
                // The amount property is non-null, so a null argument is replaced by
                // defaultAmount. The final amount still comes from onAmount.
                override val amount: Amount = amount ?: defaultAmount
                override val scheme: Scheme? = scheme
                override val posReferenceNumber: String? = posReferenceNumber
                override val storeCard: StoreCard? = storeCard
                override val surcharge: Boolean? = surcharge
                override val tipping: Tipping? = tipping

                // Forwards to the LoyaltyTransactionOnAmount given to call. The amount arrives
                // through the callback, not a return value.
                override fun onAmount(request: Request, loyaltyId: LoyaltyToken, callback: Action.Callback<Amount>) =
                    onAmount.onAmount(request, loyaltyId, callback)

                // Implementing RequestHandlerOnRequest gives the action its Request, which is
                // passed on together with the caller's callback.
                override fun onRequest(request: Request) = onRequest(callback, request)

                override fun onSuccess(request: Request, result: Transaction) = callback(result, null)

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) = callback(null, failure)

                // Store card, surcharge and tipping are appended only when non-null, so absent
                // ones are left out of the description.
                override fun toString() = ManagerAdapter.describe(this, "LoyaltyTransaction.call", null, "amount: $amount; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}" + (if (storeCard != null) "; store-card: $storeCard" else "") + (if (surcharge != null) "; surcharge: $surcharge" else "") + if (tipping != null) "; tipping: $tipping" else "")
            }
            // Null and true both mean the request is processed at once. Only an explicit false
            // defers it.
            return transactionManager.request(action, requestCode, requestOverrider != false)
        }

        /**
         * Same as the other [call], [askAmount] supplying the final amount once the loyalty token is
         * known.
         */
        @JvmStatic
        @JvmName("callAskingAmount")
        @Require(privileges = [Privileges.PURCHASE])
        fun call(
            transactionManager: TransactionManager,
            askAmount: LoyaltyTransactionOnAmount,
            amount: Amount,
            scheme: Scheme? = null,
            posReferenceNumber: String? = null,
            @Require(privileges = [Privileges.STORE_CARD]) storeCard: StoreCard? = null,
            surcharge: Boolean? = null,
            tipping: Tipping? = null,
            requestOverrider: Boolean? = true,
            requestCode: Long? = null,
            @HandledThread callback: CallerCallback<Transaction>
        ): Request? = call(transactionManager, amount, scheme, posReferenceNumber, storeCard, surcharge, tipping, requestOverrider, requestCode, askAmount, callback)
    }
}
