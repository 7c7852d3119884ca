/*
 * Handles a request whose result is a key, and fixes the requested key type once at construction.
 */
package app.config;

import app.dispatch.ActionRequestHandler;
import a.a.a.a.connection.ProxyResolver;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.config.GetRenbezaKey;

import org.jetbrains.annotations.NotNull;

/**
 * [GetRenbezaKey] implementation.
 */
public final class GetAppKeyAction extends ActionRequestHandler<RenbezaKey> implements GetRenbezaKey {

    private final RenbezaKeyType type;
    
    public GetAppKeyAction(final @NotNull ActionDelegate delegate) {
        super(delegate);
        // The key type comes from the delegate's arg1 lookup; the false flag is passed on
        // unchanged.
        final RenbezaKeyType type = delegate.arg1$renbeza_client_release(RenbezaKeyType.class, false);
        // When no type was supplied, the constant named "missing" is resolved for the key type
        // class, so getType still returns a value from that type.
        this.type = type != null ? type : ProxyResolver.resolveValue("missing", RenbezaKeyType.class);
    }

    @Override
    public RenbezaKeyType getType() { 
        return type; 
    }

    @Override
    public void onFailure(
            final @NotNull Manager<?> manager, 
            final @NotNull Request request, 
            final @NotNull Failure failure) {
        super.onFailure(manager, request, failure);
    }

}
