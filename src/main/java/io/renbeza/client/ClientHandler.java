package io.renbeza.client;

/**
 * Called once connecting ends; failure carries the reason when connecting fails.
 */
public interface ClientHandler {

    void onConnect(Client client, Capabilities capabilities, Failure failure);

}
