package io.renbeza.client.transaction;

import io.renbeza.client.Privileges;
import io.renbeza.client.Tier;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.meta.Require;

import java.util.List;

/**
 * A get transactions action retrieves transactions.
 */
@Require(privileges = {Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE})
public interface GetTransactions extends TransactionAction<List<? extends Transaction>> {

    /**
     * The batch number on which to operate.
     *
     * @return The batch number.
     */
    String getBatchNumber();

    // The Tier this action uses as its origin. It sits alongside the batch number.
    Tier getOrigin();

}
