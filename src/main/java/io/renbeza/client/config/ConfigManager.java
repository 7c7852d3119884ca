package io.renbeza.client.config;

import io.renbeza.client.Action;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RequestHandler;
import io.renbeza.client.domain.DomainUtil;
import io.renbeza.client.domain.RenbezaCredentials;

import java.util.function.Consumer;

/**
 * Manager that accepts only configuration actions.
 */
public interface ConfigManager extends Manager<ConfigAction<?>> {

    /**
     * Same as {@link #requestFor(Action, Long, Consumer)} with no request code.
     */
    default boolean requestFor(ConfigAction<?> action, Consumer<Request> requestHandler) {
        return requestFor(action, null, requestHandler);
    }

    /**
     * Requests the given action, which also handles its request, under the optional request code
     * and processes it; false if the manager does not accept the action.
     */
    static <A extends ConfigAction<?> & RequestHandler> boolean call(ConfigManager manager, A action, Long requestCode) {
        return manager.requestFor(action, requestCode, Request::process);
    }

    /**
     * Overwrites the secrets of the given credentials, once a login no longer needs them.
     */
    default void clobber(RenbezaCredentials credentials) {
        if (credentials != null) DomainUtil.clobber(credentials);
    }
}
