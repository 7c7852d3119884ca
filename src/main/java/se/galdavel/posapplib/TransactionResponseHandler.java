package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of transactions
 */
public interface TransactionResponseHandler {

    /**
     * The concrete response type tells purchases, refunds and cash advances apart.
     */
    void onTransactionCompleted(TransactionResponse response);
}
