/*
 * Wraps a Request and its Failure in an unchecked exception so that a failure can be thrown; the
 * default FailureHandler.onFailure throws one. Every toOutput overload forwards to the failure, so
 * the exception renders exactly as its failure does.
 */
package io.renbeza.client;

public final class FailureException extends RuntimeException implements Output {

    private final Request request;
    private final Failure failure;

    public FailureException(Request request, Failure failure) {
        // Failure must not be null: its message and error become the exception's message and
        // cause.
        super(failure.getMessage(), failure.getError());
        this.request = request;
        this.failure = failure;
    }

    public final Failure getFailure() {
        return failure;
    }

    public final Request getRequest() {
        return request;
    }

    @Override
    public <T> T toOutput(OutputType<T> type) {
        return failure.toOutput(type);
    }

    @Override
    public <T> T toOutput(OutputType<T> type, Integer level) {
        return failure.toOutput(type, level);
    }

    @Override
    public <T> T toOutput(OutputType<T> type, Integer level, Integer indent, String prefix) {
        return failure.toOutput(type, level, indent, prefix);
    }

}
