/*
 * Subtype of FallbackException, so any catch of FallbackException also catches it; its four
 * constructors only forward to the parent's.
 */
package cn.zendenia.light.api.exception;

public class HttpException extends FallbackException {

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
