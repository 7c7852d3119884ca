package io.renbeza.client;

import java.util.function.Consumer;

/**
 * requestFor takes an action and an optional request code; the consumer receives the created
 * Request.
 */
public interface Manager<A extends Action<?>> extends Requests {

    Client getClient();

    boolean requestFor(A action, Long requestCode, Consumer<Request> requestHandler);

    /**
     * Logs the format with the args to the log of this manager's client.
     */
    default void log(String format, Object... args) {
        getClient().getLog().invoke(format, args);
    }

    default void log(Throwable error, String format, Object... args) {
        getClient().getLog().invoke(error, format, args);
    }

}
