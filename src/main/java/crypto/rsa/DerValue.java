/*
 * Holds the result of one DerReader call. consumed is the number of bytes read from the start
 * offset and length is the content length. intValue, contextTag, unusedBits, content and
 * booleanValue are filled only by the readers that produce them.
 */
package crypto.rsa;

public final class DerValue {
  public int consumed;
  public int length;
  public int intValue;
  public int contextTag;
  public int unusedBits;
  public byte[] content;
  public boolean booleanValue;

  public DerValue() {
    consumed = 0;
    length = 0;
    intValue = 0;
    contextTag = 0;
    unusedBits = 0;
    content = null;
    booleanValue = false;
  }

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
      // The keys here are 26 for the last character and 23 for the one before, alternating towards
      // the start.
      primaryXor = primaryChar ^ 26;

      result[index--] = (char) primaryXor;

      if (index < 0) {
        reading = false;
      }

      if (reading) {
        int secondaryChar;
        secondaryChar = encoded.charAt(index);

        int secondaryXor;
        secondaryXor = secondaryChar ^ 23;

        result[index--] = (char) secondaryXor;

        if (index < 0) {
          reading = false;
        }
      }
    }

    return new String(result);
  }
}
