package io.renbeza.client.domain;

/**
 * Only PROCESSING describes a transaction still in progress. The remaining constants are outcomes.
 */
public enum TransactionStates implements TransactionState {

    /**
     * The transaction is being processed.
     */
    @SuppressWarnings("unused")
    PROCESSING,

    /**
     * The transaction completed.
     */
    @SuppressWarnings("unused")
    COMPLETED,

    /**
     * The transaction was declined.
     */
    @SuppressWarnings("unused")
    DECLINED,

    /**
     * The transaction was cancelled.
     */
    @SuppressWarnings("unused")
    CANCELLED,

    /**
     * The transaction failed.
     */
    @SuppressWarnings("unused")
    FAILED,

}
