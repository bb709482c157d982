package app.crash;

/**
 * Checked exception that carries a numeric error code along with its message.
 */
public class ErrorCodeException extends Exception {

    int errorCode;

    // Constructor that accepts a message
    public ErrorCodeException(String message, int code) {
        super(message);
        errorCode = code;
    }
}
