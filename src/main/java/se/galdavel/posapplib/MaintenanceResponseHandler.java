package se.galdavel.posapplib;

/**
 * Represents an interface for receiving the results of maintenance requests
 */
public interface MaintenanceResponseHandler {

    /**
     * On failure the response carries the reason in getErrorMessage.
     */
    void onMaintenanceCompleted(GenericResponse response);
}
