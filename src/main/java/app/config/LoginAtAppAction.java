/*
 * Handles a request whose result is a Boolean, passing failures to the base handler and reporting
 * the processing-updates flag that the delegate held at construction.
 */
package app.config;

import app.dispatch.ActionRequestHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.LoginAtRenbeza;

import org.jetbrains.annotations.NotNull;

/**
 * [LoginAtRenbeza] implementation.
 */
public final class LoginAtAppAction extends ActionRequestHandler<Boolean> implements LoginAtRenbeza {

    /**
     * Copied from the delegate in the constructor, so the value is fixed for the life of this
     * handler.
     */
    private final boolean processingUpdates;

    public LoginAtAppAction(final @NotNull ActionDelegate delegate) {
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
