/*
 * Lifecycle states of a request. The final states are NOT_PROCESSED, ABORTED, FAILED and
 * SUCCEEDED. Complete means final or COMPLETED, and processing means PROCESSING or COMPLETED, so
 * COMPLETED counts as both complete and processing without being final.
 */
package io.renbeza.client;

public enum RequestState {

    CREATED,

    PROCESSING,

    NOT_PROCESSED,
    COMPLETED,

    ABORTED,
    FAILED,
    SUCCEEDED;

    public final boolean getComplete() {
        return getFinal() || this == COMPLETED;
    }

    public final boolean getFinal() {
        return this == NOT_PROCESSED || this == ABORTED || this == SUCCEEDED || this == FAILED;
    }

    public final boolean getProcessing() {
        return this == PROCESSING || this == COMPLETED;
    }

}
