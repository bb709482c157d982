/*
 * Turns a String argument into one of equal length by XORing each char with one of two fixed keys,
 * chosen by its distance from the end; RsaSignatureVerifier puts the results into exception
 * messages.
 */
package crypto.rsa;

public abstract class XorStringDecoderA {
  // Walks the string from its end, XORing characters alternately with two keys.
  public static String decode(final Object input) {
    String encoded;
    encoded = (String) input;

    char[] result;
    result = new char[encoded.length()];

    int index;
    index = encoded.length() - 1;

    boolean reading;
    reading = index >= 0;

    while (reading) {
      int primaryChar;
      primaryChar = encoded.charAt(index);

      int primaryXor;
      // The last char, and every second char before it, uses 71; the others use 108.
      primaryXor = primaryChar ^ 71;

      result[index--] = (char) primaryXor;

      if (index < 0) {
        reading = false;
      }

      if (reading) {
        int secondaryChar;
        secondaryChar = encoded.charAt(index);

        int secondaryXor;
        secondaryXor = secondaryChar ^ 108;

        result[index--] = (char) secondaryXor;

        if (index < 0) {
          reading = false;
        }
      }
    }

    return new String(result);
  }
}
