package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of update checks
 */
public interface UpdateCheckResponseHandler {

    /**
     * Update checks report through the generic response, with no transaction fields.
     */
    void onUpdateCheckCompleted(GenericResponse response);
}
