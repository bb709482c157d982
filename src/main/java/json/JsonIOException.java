package json;

/**
 * A JSON text could not be read or written because the underlying stream failed.
 */
public final class JsonIOException extends JsonException {

    public JsonIOException(Throwable cause) {
        super(cause);
    }
}
