/*
 * Turns generic action delegates into this package's concrete transaction action classes. It also
 * defines defaultAmount, the zero DKK amount that LoyaltyAction falls back to.
 */
package app.transaction

import io.renbeza.client.ActionDelegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction

/**
 * Transaction action factory.
 */
val defaultAmount = Amount(0, "DKK")

/**
 * Maps a delegate to its concrete action; any other action is returned unchanged.
 */
fun concreteAction(action: TransactionAction<*>?): TransactionAction<*>? {
    // A null action is not an ActionDelegate, so it reaches the outer else and null is returned.
    // Any action that is not a delegate passes through unchanged.
    return when (action) {

        is ActionDelegate -> when (action.type) {
            // Dispatch is on the delegate's type class. For example, a delegate whose type is
            // RefundTransaction::class.java yields RefundAction(delegate), and a type not listed
            // here gives null.
            PaymentTransaction::class.java -> PaymentAction(action)
            LoyaltyTransaction::class.java -> LoyaltyAction(action)
            RefundTransaction::class.java -> RefundAction(action)
            GetTransaction::class.java -> GetTransactionAction(action)
            GetReceipt::class.java -> GetReceiptAction(action)
            GetTransactions::class.java -> GetTransactionsAction(action)
            GetBatches::class.java -> GetBatchesAction(action)
            CancelTransaction::class.java -> CancelTransactionAction(action)
            else -> null
        }

        else -> action
    }

}
