/*
 * Builds changed copies of a PendingRequest and tests whether one has finished. Each copy keeps
 * the source, request code, duration, config and all three timers.
 */
package app.dispatch;

import io.renbeza.client.Action;
import io.renbeza.client.RequestState;

public final class RequestStates {
    /**
     * Returns a copy of the request with the given error and state.
     */
    public static final <A extends Action<?>> PendingRequest<A> withState(PendingRequest<A> request, DetailedFailure error, RequestState state) {
        // The error goes into the sixth constructor argument, the same slot that fromResult fills
        // with a result.
        return new PendingRequest<>(request.getSource(), request.getRequestCode(), state, request.getDuration(), request.getConfig(), error,
                request.getWaitTimer(), request.getExecTimer(), request.getRespTimer());
    }

    public static final PendingRequest<Action<?>> fromResult(PendingRequest<Action<?>> request, Object result) {
        // Only the result slot changes, and the current state is kept.
        return new PendingRequest<>(request.getSource(), request.getRequestCode(), request.getState(), request.getDuration(), request.getConfig(), result,
                request.getWaitTimer(), request.getExecTimer(), request.getRespTimer());
    }

    public static final boolean isCompleted(PendingRequest<?> request) {
        // A request counts as completed when its state is final or is COMPLETED. A null request or
        // a null state gives false.
        boolean completed = true;
        if (request != null) {
            RequestState state = request.getState();
            if (state != null && state.getFinal()) {
                return completed;
            }
        }
        if ((request != null ? request.getState() : null) != RequestState.COMPLETED) {
            completed = false;
        }
        return completed;
    }
}
