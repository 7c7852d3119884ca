package io.renbeza.client.transaction;

import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.meta.Require;

/**
 * A payment transaction purchases goods for the given amount.
 *
 * @see RefundTransaction
 */
@SuppressWarnings("unused")
@Require(privileges = {Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT})
public interface PaymentTransaction extends TransactionAction<Transaction>, MustRemainInBackground<Transaction> {

    /**
     * The amount of the payment.
     *
     * @return The amount.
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
     * The optional scheme to initiate the purchase with or null if none was provided.
     *
     * @return The scheme to initiate the purchase with or null.
     */
    default Scheme getScheme() {
        // Defaults to null, meaning no scheme was chosen. Callers must handle null before using
        // it.
        return null;
    }

}
