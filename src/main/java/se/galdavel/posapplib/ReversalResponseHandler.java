package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of reversals
 */
public interface ReversalResponseHandler {

    /**
     * A reversal is answered with a full TransactionResponse, not just a GenericResponse.
     */
    void onReversalCompleted(TransactionResponse response);
}
