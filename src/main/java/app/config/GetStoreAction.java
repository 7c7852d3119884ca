/*
 * Handles a request whose result is a single Store. It adds no state, and its failure handling is
 * the base handler's.
 */
package app.config;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetStore;
import io.renbeza.client.domain.Store;

import org.jetbrains.annotations.NotNull;

/**
 * [GetStore] implementation.
 */
public final class GetStoreAction extends ActionRequestHandler<Store> implements GetStore {

    public GetStoreAction(final @NotNull ActionDelegate delegate) {
        // All setup is left to the base handler.
        super(delegate);
    }

    @Override
    public void onFailure(
            final @NotNull Manager<?> manager, 
            final @NotNull Request request, 
            final @NotNull Failure failure) {
        // Adds nothing to the base handling of failures.
        super.onFailure(manager, request, failure);
    }

}
