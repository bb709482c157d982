package app.notify;

/**
 * Hidden-string class of this package. Every caller passes a blank literal; the text is returned
 * as given (no decoding).
 */
public final class TextUnmasker {
  public static String unmask(final String input) {
    return input;
  }
}
