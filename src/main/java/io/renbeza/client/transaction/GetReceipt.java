package io.renbeza.client.transaction;

import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Receipt;
import io.renbeza.client.meta.Require;

/**
 * A get receipt action retrieves the receipt associated with a transaction.
 *
 * @see GetTransactions
 */
@Require(privileges = Privileges.GET_TRANSACTIONS)
public interface GetReceipt extends TransactionAction<Receipt> {

    /**
     * The request identifier of the transaction whose receipt to get.
     *
     * @return The transaction's request identifier.
     */
    String getRequestId();

}
