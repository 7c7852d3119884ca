/*
 * Handles a request whose result is a list of strings, building on the list-result base class
 * without extra state.
 */
package app.config;

import app.dispatch.ListResultDelegate;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetRuntime;

import org.jetbrains.annotations.NotNull;

/**
 * [GetRuntime] implementation.
 */
public final class GetRuntimeAction extends ListResultDelegate<String> implements GetRuntime {

    public GetRuntimeAction(final @NotNull ActionDelegate delegate) {
        // All setup is left to the list-result base class.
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
