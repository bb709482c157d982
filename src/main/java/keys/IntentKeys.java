package keys;

/**
 * Hidden-string class of this package. Every caller passes a blank literal; the text is returned
 * as given (no decoding).
 */
public final class IntentKeys {
  public static String get(final String input) {
    return input;
  }
}
