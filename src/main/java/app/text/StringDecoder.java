/*
 * Maps a String to a same-length String by XORing each character with one of two keys.
 */
package app.text;

public abstract class StringDecoder {

  // XOR-decodes from the end, alternating the keys 4 and 't'
  public static String decode(Object obj) {
    // The cast throws ClassCastException for non-String input, and null fails at str.length().
    String str = (String) obj;
    char[] cArr = new char[str.length()];
    for (int length = str.length() - 1; length >= 0; length--) {
      cArr[length] = (char) (str.charAt(length) ^ 4);
      // For length 3: index 2 uses 4, index 1 uses 't', index 0 uses 4; this break ends the loop
      // after index 0 so the second step never reads index -1.
      if (length <= 0) {
        break;
      }
      length--;
      cArr[length] = (char) (str.charAt(length) ^ 't');
    }
    return new String(cArr);
  }
}
