package app.crypto2;

/**
 * Hidden-string class of this package. Every caller passes a blank literal; the text is returned
 * as given (no decoding).
 */
public abstract class CipherMessages {
    public static String decodeString(String encoded) {
        return encoded;
    }
}
