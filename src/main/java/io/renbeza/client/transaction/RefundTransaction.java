package io.renbeza.client.transaction;

import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.meta.Require;

/**
 * A refund transaction undoes a transaction that was paid.
 *
 * @see PaymentTransaction
 */
@SuppressWarnings("unused")
@Require(privileges = {Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT})
public interface RefundTransaction extends TransactionAction<Transaction>, MustRemainInBackground<Transaction> {

    /**
     * The amount to refund.
     *
     * @return The amount to use for refund.
     * @see Amount
     */
    Amount getAmount();

    /**
     * The optional pos reference number or null if one was not provided.
     *
     * @return The pos reference number or null if one was not provided.
     */
    default String getPosReferenceNumber() {
        // Defaults to null, so implementations override it only when they provide a value. Callers
        // must handle null.
        return null;
    }

    /**
     * The optional scheme to initiate the refund with or null if none was provided.
     *
     * @return The scheme to initiate the refund with or null.
     */
    default Scheme getScheme() {
        // Defaults to null, meaning no scheme was chosen. Callers must handle null before using
        // it.
        return null;
    }

}
