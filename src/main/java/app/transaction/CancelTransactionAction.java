/*
 * Action handler that cancels a transaction and yields a Transaction. It identifies the
 * transaction by a request id read from the action's first argument; failures go unchanged to the
 * superclass.
 */
package app.transaction;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.CancelTransaction;

public final class CancelTransactionAction extends ActionRequestHandler<Transaction> implements CancelTransaction {

    private final String requestId;

    public CancelTransactionAction(ActionDelegate action) {super(action);
        // The id is read as a String with true as the second argument, and it is stored with no
        // null fallback.
        requestId = action.arg1$renbeza_client_release(String.class, true);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onFailure(Manager<?> manager, Request request, Failure failure) {
        super.onFailure(manager, request, failure);
    }
}
