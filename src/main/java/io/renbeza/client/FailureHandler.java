/*
 * Turns an unhandled failure into a thrown FailureException that carries the request and the
 * failure.
 */
package io.renbeza.client;

public interface FailureHandler {

    default void onFailure(Manager<?> manager, Request request, Failure failure) {
        throw new FailureException(request, failure);
    }

}
