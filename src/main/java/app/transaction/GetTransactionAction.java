/*
 * Action handler that returns a Transaction for a request id taken from the action's first
 * argument. Failures go unchanged to the superclass.
 */
package app.transaction;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.GetTransaction;

public final class GetTransactionAction extends ActionRequestHandler<Transaction> implements GetTransaction {

    private final String requestId;

    public GetTransactionAction(ActionDelegate action) {
        super(action);
        String id = action.arg1$renbeza_client_release(String.class, false);
        // A null id becomes the fixed text "missing transaction request id", so getRequestId never
        // returns null.
        requestId = id == null ? "missing transaction request id" : id;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onFailure(Manager<?> manager, Request request, Failure failure){
        super.onFailure(manager, request, failure);
    }
}
