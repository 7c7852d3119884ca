/*
 * Handles a request whose result is a Store. Failures go to the base handler, and each chunk of
 * stores reaches the caller's callback through the base class. It also reports the
 * processing-updates flag that the delegate held at construction.
 */
package app.config;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.Action;
import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback;
import io.renbeza.client.domain.Store;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * [ConfigureRenbeza] implementation.
 */
public final class ConfigureAppAction extends ActionRequestHandler<Store> implements ConfigureRenbeza {

    /**
     * Copied from the delegate in the constructor, so getProcessingUpdates keeps returning that
     * value.
     */
    private final boolean processingUpdates;

    public ConfigureAppAction(final @NotNull ActionDelegate delegate) {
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

    @Override
    public void onStore(
            final @NotNull Request request, 
            final @NotNull List<? extends Store> chunk, 
            final @NotNull ConfigureRenbezaOnStoreCallback callback) {
        // The base class's notifyCallback receives the request, the list of stores and the
        // callback unchanged.
        notifyCallback(request, chunk, callback);
    }

}
