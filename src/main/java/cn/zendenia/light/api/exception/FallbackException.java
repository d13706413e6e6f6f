/*
 * Checked exception whose four constructors each pass the message and cause straight to the
 * matching Exception constructor.
 */
package cn.zendenia.light.api.exception;

public class FallbackException extends Exception {

    public FallbackException() {
        super();
    }

    public FallbackException(String message) {
        super(message);
    }

    public FallbackException(String message, Throwable cause) {
        super(message, cause);
    }

    public FallbackException(Throwable cause) {
        super(cause);
    }
}
