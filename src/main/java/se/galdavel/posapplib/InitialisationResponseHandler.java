package se.galdavel.posapplib;

/**
 * Represents an interface for receiving initialisation responses from the terminal
 */
public interface InitialisationResponseHandler {

    /**
     * Called when the terminal have completed a initialisation
     * @param response Contains information about the result of the request.
     */
    void onInitialisationCompleted(InitialisationResponse response);
}
