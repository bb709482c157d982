package app.exception;

/**
 * Error code returned by a signing call.
 */
public class CryptoException extends Exception {
    public final int code;

    public CryptoException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }
}
