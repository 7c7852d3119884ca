package io.renbeza.client.transaction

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
     * The scheme of the transaction.
     */
    val scheme: Scheme?

    /**
     * The pos reference number.
     */
    val posReferenceNumber: String?

    val storeCard: StoreCard? get() = null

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

    companion object Caller : Action.Caller
}
