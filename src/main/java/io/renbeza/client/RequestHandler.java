/*
 * Receives request lifecycle callbacks. Every default except onRequest asks ClientUtil for a
 * delegate handler, based on the client's options and this handler, and passes the call on to it;
 * when no delegate is found, the callback does nothing.
 */
package io.renbeza.client;

public interface RequestHandler {

    default void onRequest(Request request) {
    }

    default void onRequestOptions(Request request, RequestOptions options) {
        // The client is reached through request.getManager(), so the request and its manager must
        // not be null here.
        RequestHandler delegate = ClientUtil.requestHandler(request.getManager().getClient().getClientOptions(), this);
        if (delegate != null) delegate.onRequestOptions(request, options);
    }

    default void onAbort(Request request, boolean clean, Failure failure) {
        RequestHandler delegate = ClientUtil.requestHandler(request.getManager().getClient().getClientOptions(), this);
        if (delegate != null) delegate.onAbort(request, clean, failure);
    }

    default void onProcessing(Request request, String text) {
        RequestHandler delegate = ClientUtil.requestHandler(request.getManager().getClient().getClientOptions(), this);
        if (delegate != null) delegate.onProcessing(request, text);
    }

    /**
     * The defaults chain: onFinal calls onComplete, and the default onComplete calls the
     * delegate's onFinal. Overriding either method therefore changes what reaches the delegate.
     */
    default void onFinal(Manager<?> manager, Long requestCode, Request request, Object result) {
        onComplete(manager, requestCode, request, result);
    }

    /**
     * Reaches the client through the manager argument and never dereferences request, which is
     * only passed along.
     */
    default void onComplete(Manager<?> manager, Long requestCode, Request request, Object result) {
        RequestHandler delegate = ClientUtil.requestHandler(manager.getClient().getClientOptions(), this);
        if (delegate != null) delegate.onFinal(manager, requestCode, request, result);
    }

}
