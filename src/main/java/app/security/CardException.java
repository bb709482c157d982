package app.security;

import app.crypto2.ResultException;

/**
 * Error of the certificate, key and signature code in this package. It is a ResultException, the
 * error type of the app.crypto2 copy of the library, so either copy's callers handle it.
 */
public class CardException extends ResultException {
    public CardException(String message) {
        super(message);
    }
}
