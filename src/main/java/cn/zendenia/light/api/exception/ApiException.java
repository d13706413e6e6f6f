package cn.zendenia.light.api.exception;

/**
 * An error answer from the backend: its message is meant for the user, and the error code is the
 * HTTP status of the answer (404 = the account or its token is gone).
 */
public class ApiException extends FallbackException {

    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
