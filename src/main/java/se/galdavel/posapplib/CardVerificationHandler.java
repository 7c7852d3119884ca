package se.galdavel.posapplib;

/**
 * Callback invoked with the outcome of a card verification.
 */
@SuppressWarnings("unused")
public interface CardVerificationHandler {

    /**
     * Method can be implemented in order to handle verification completions.
     * @param data the result of the card verification
     */
    void onCardVerification(VerifyCardData data);
}
