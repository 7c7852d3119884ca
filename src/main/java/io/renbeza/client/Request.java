/*
 * Ties an action to the manager that handles it, and gives the request's id, creation time, state,
 * options and optional Long request code. It also serves as Chunkable and as Output.
 */
package io.renbeza.client;

public interface Request extends Chunkable, Output {

    /**
     * The identity of this request.
     *
     * @return The identity.
     */
    String getId();

    long getCreated();

    boolean process();

    Action<?> getAction();

    Manager<? extends Action<?>> getManager();

    RequestState getState();

    RequestOptions getOptions();

    Long getRequestCode();

    <T extends RequestOptions> T options();

}
