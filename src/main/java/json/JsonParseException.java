/*
 * Concrete unchecked JSON parse error; its constructors only forward to JsonException.
 */
package json;

public final class JsonParseException extends JsonException {
    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
