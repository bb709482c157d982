package crypto;

/**
 * Hidden-string class of this package. Every caller passes a blank literal; the text is returned
 * as given (no decoding).
 */
public final class StringDecoder {
  public static String decode(final String input) {
    return input;
  }
}
