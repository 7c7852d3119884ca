package no.obsavik.mobile.pos.response;

/**
 * Status codes the back office puts in StatusResponse.statusCode.
 */
public enum APIStatus {
    OK(200),
    BAD_REQUEST(400),
    NOT_FOUND(404),
    ERROR(500);

    private final int code;

    APIStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
