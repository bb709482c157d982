/*
 * Unchecked base for JSON errors; each constructor hands its message and cause straight to
 * RuntimeException.
 */
package json;

/**
 * JSON 관련 예외의 기본 클래스
 */
public abstract class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
