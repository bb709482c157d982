package app.security;

/**
 * Error of the certificate, key and signature code in this package.
 */
public class CardException extends Exception {
    public CardException(String message) {
        super(message);
    }
}
