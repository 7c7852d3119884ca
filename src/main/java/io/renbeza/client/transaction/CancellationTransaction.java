package io.renbeza.client.transaction;

import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.meta.Require;

/**
 * A cancellation transaction cancels a transaction that was paid.
 *
 * @see #getRequestId
 */
@Require(privileges = Privileges.CANCELLATION)
public interface CancellationTransaction extends TransactionAction<Transaction> {

    /**
     * The request identifier of the transaction to cancel.
     *
     * @return The request identifier of the original transaction.
     */
    String getRequestId();

}
