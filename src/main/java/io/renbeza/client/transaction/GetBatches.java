package io.renbeza.client.transaction;

import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.meta.Require;

import java.util.List;

/**
 * A get batches action retrieves batches.
 *
 * @see Batch
 */
@Require(privileges = {Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE})
public interface GetBatches extends TransactionAction<List<? extends Batch>> {

}
