/*
 * Maps a digit to its character in a radix and returns char 0 when the digit or radix is out of
 * range; digits of 10 and up count from 'W' (87), so 10 gives 'a'.
 */
package crypto.rsa;

public abstract class DigitChars {
  public static char digitChar(
    final int digit,
    final int radix
  ) {
    if (digit >= radix || digit < 0) {
      return 0;
    }

    int maxRadix;
    maxRadix = Character.MAX_RADIX;

    if (radix < 2 || radix > maxRadix) {
      return 0;
    }

    int result;

    if (digit < 10) {
      result = digit + '0';
      return (char) result;
    }

    result = digit + 'W';
    return (char) result;
  }
}
