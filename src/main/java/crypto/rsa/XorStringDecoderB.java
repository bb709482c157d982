/*
 * Turns a String argument into one of equal length by XORing each char with one of two fixed keys,
 * chosen by its distance from the end; DerSequenceScanner and RsaPublicKey put the results into
 * exception messages.
 */
package crypto.rsa;

public abstract class XorStringDecoderB {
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
      int firstChar;
      firstChar = encoded.charAt(index);

      int xorOne;
      // The last char, and every second char before it, uses 16; the others use 41.
      xorOne = firstChar ^ 16;

      result[index--] = (char) xorOne;

      if (index < 0) {
        reading = false;
      }

      if (reading) {
        int secondChar;
        secondChar = encoded.charAt(index);

        int xorTwo;
        xorTwo = secondChar ^ 41;

        result[index--] = (char) xorTwo;

        if (index < 0) {
          reading = false;
        }
      }
    }

    return new String(result);
  }
}
