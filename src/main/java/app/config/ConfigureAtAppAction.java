/*
 * Handles a request whose result is a Store, passing failures to the base handler and reporting
 * the processing-updates flag that the delegate held at construction.
 */
package app.config;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigureAtRenbeza;
import io.renbeza.client.domain.Store;

import org.jetbrains.annotations.NotNull;

/**
 * [ConfigureAtRenbeza] implementation.
 */
public final class ConfigureAtAppAction extends ActionRequestHandler<Store> implements ConfigureAtRenbeza {

    /**
     * Read once from the delegate, so later reads of getProcessingUpdates do not consult the
     * delegate again.
     */
    private final boolean processingUpdates;

    public ConfigureAtAppAction(final @NotNull ActionDelegate delegate) {
        super(delegate);
        processingUpdates = delegate.getProcessingUpdates();
    }

    @Override
    public boolean getProcessingUpdates() { 
        return processingUpdates; 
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
