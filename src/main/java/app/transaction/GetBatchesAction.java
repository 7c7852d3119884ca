/*
 * Handler that fetches batches as a list result through ListResultDelegate. Failures are passed
 * unchanged to the superclass handler.
 */
package app.transaction;

import app.dispatch.ListResultDelegate;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.transaction.GetBatches;

public final class GetBatchesAction extends ListResultDelegate<Batch> implements GetBatches {

    public GetBatchesAction(ActionDelegate baseArg) {
        super(baseArg);
    }

    @Override
    public void onFailure(Manager<?> manager, Request request, Failure failure) {
        super.onFailure(manager, request, failure);
    }
}
