package cn.zendenia.light.api.exception;

/**
 * The backend answered, but the answer could not be read (not the JSON that was expected).
 */
public class InternalException extends FallbackException {

    public InternalException(String message) {
        super(message);
    }

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
