package io.renbeza.client;

/**
 * Callback for an action's result; unless overridden, failures are rethrown as a FailureException
 * through FailureHandler.
 */
public interface Action<R> extends FailureHandler {

    void onSuccess(Request request, R result);

    @Override
    default void onFailure(Manager<?> manager, Request request, Failure failure) {
        FailureHandler.super.onFailure(manager, request, failure);
    }

    interface Callback<T> {

        /**
         * Supplies the value asked for in the request.
         */
        void invoke(Request request, T value);

        /**
         * Aborts the request with the given code and message instead of supplying the value; false
         * if an abort of the request was already attempted.
         */
        default boolean abort(Request request, int code, String message) {
            return request.abort(code, message);
        }
    }

    interface ChunkableCallback<T> extends Callback<T>, Chunkable {
    }

    /**
     * The companion of an action type, through which its requests are made.
     */
    interface Caller {
    }

}
