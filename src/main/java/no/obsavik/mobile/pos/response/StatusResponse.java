package no.obsavik.mobile.pos.response;

/**
 * This class is meant for day to day server responses.
 *
 * Put the object for which the server response is to the result-field.
 * Put the status code to the statusCode
 *
 * @param <T> The type of the resulting object.
 */
public class StatusResponse <T> {
    private int statusCode;
    private T result;

    /**
     * Zero unless the server set it; there is no setter, so both fields are filled only by
     * deserialization.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public T getResult() {
        return result;
    }
}
