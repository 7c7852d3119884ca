package io.renbeza.client;

import java.util.List;

/**
 * Called once connecting ends; failure carries the reason when connecting fails.
 */
public interface ClientHandler {

    default void onConnect(Client client, Capabilities capabilities, Failure failure) {
    }

    /**
     * Called once the client is disposed, with the requests it discarded.
     */
    default void onDispose(Client client, List<Request> discardedRequests) {
    }

}
