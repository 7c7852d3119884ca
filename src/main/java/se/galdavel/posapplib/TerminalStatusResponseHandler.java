package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of terminal status requests
 */
public interface TerminalStatusResponseHandler {

    /**
     * The response extends GenericResponse, so check isSuccess before reading it.
     */
    void onTerminalStatusResponseCompleted(TerminalStatusResponse response);
}
