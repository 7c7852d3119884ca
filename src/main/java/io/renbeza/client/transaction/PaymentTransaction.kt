package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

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

    val storeCard: StoreCard? get() = null

    val surcharge: Boolean? get() = null

    val tipping: Tipping? get() = null

    companion object Caller : Action.Caller
}
