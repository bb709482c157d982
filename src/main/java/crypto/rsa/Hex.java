/*
 * Converts between bytes and hexadecimal text. toHexString works through the data in lines of 16
 * bytes, writes two DigitChars characters per byte in the chosen case, and can add a separator
 * after every byte but the last. toHexUpper calls it for uppercase with no separators. fromHex
 * packs each pair of ASCII hex digits back into one byte.
 */
package crypto.rsa;

public final class Hex {
  public static String toHexString(
    final byte[] data,
    final int uppercase,
    final int insertLineBreaks
  ) {
    int length;
    length = data.length;

    int lineLength;
    // This is the index of the last line, and the outer loop runs lineLength + 1 times. When
    // length is a multiple of 16, the final pass has minimum 0 and adds nothing, so empty data
    // gives an empty string.
    lineLength = length / 16;

    StringBuffer result;
    result = new StringBuffer(256);

    boolean processing01;
    processing01 = true;

    int i;
    i = 0;

    while (processing01) {
      StringBuffer currentLine;
      currentLine = new StringBuffer(83);

      int lineIndex01;
      lineIndex01 = 16 * i;

      int remaining;
      remaining = length - lineIndex01;

      int minimum;
      minimum = Math.min(16, remaining);

      boolean processing02;
      processing02 = minimum > 0;

      int lineIndex02;
      lineIndex02 = lineIndex01;

      int j;
      j = 0;

      while (processing02) {
        int byting;
        byting = data[j + lineIndex01];

        int upperNibble;
        // A right shift of a signed byte keeps its sign bits, so the mask is needed. Byte 0xAB
        // (-85) >> 4 is -6, and & 0xf gives 10, written 'a'; its low nibble, 11, gives 'b'.
        upperNibble = byting >> 4;

        int maskedUpper;
        maskedUpper = upperNibble & 0xf;

        char highChar;
        highChar = DigitChars.digitChar(maskedUpper, 16);

        byte currentByte;
        // lineIndex02 always equals j + lineIndex01, so this reads the same byte as byting.
        currentByte = data[lineIndex02];

        int mask;
        mask = currentByte & 0xf;

        char lowChar;
        lowChar = DigitChars.digitChar(mask, 16);

        if (uppercase == 0) {
          char lowercaseHigh;
          lowercaseHigh = Character.toLowerCase(highChar);

          StringBuffer bufferPrimary;
          bufferPrimary = currentLine.append(lowercaseHigh);

          char lowercaseLow;
          lowercaseLow = Character.toLowerCase(lowChar);

          bufferPrimary.append(lowercaseLow);
        } else {
          char uppercaseHigh;
          uppercaseHigh = Character.toUpperCase(highChar);

          currentLine.append(uppercaseHigh);

          char uppercaseLow;
          uppercaseLow = Character.toUpperCase(lowChar);

          currentLine.append(uppercaseLow);
        }

        if (insertLineBreaks == 1) {
          // This is true only for the last byte of the data, position minimum - 1 on line
          // lineLength; every other byte gets the separator.
          if (!(
            i != lineLength ||
            j != minimum - 1
          )) {
            // no separator at end of data
          } else {
            String separator;
            separator = DerReader.decode("");

            currentLine.append(separator);
          }
        }

        lineIndex02++;
        j++;

        if (j >= minimum) {
          processing02 = false;
        }
      }

      String builtLine;
      builtLine = currentLine.toString();

      result.append(builtLine);

      i++;

      int nextIndex;
      nextIndex = lineLength + 1;

      if (i >= nextIndex) {
        processing01 = false;
      }
    }

    String full;
    full = result.toString();

    return full;
  }

  /**
   * Returns null for an odd length. Characters are mapped by range without validation: from 97
   * subtract 87, from 65 subtract 55, otherwise subtract 48. So "1F" gives 16 + 15 = 31.
   */
  public static byte[] fromHex(final byte[] encodedHex) {
    int length;
    length = encodedHex.length;

    int remainder;
    remainder = length % 2;

    if (remainder == 1) {
      return null;
    }

    int byteCount;
    byteCount = encodedHex.length;

    int sequenceLength;
    sequenceLength = byteCount / 2;

    byte[] bytes;
    bytes = new byte[sequenceLength];

    boolean processing;
    processing = true;

    int index;
    index = 0;

    while (processing) {
      int offset;
      offset = index + 1;

      int lengthHex;
      lengthHex = encodedHex.length;

      // Stopping when index + 1 reaches the length keeps both reads of a pair in bounds; an empty
      // input returns an empty array.
      if (offset >= lengthHex) {
        processing = false;
      } else {
        int currentValue;
        currentValue = encodedHex[index];

        int digitValue;

        if (currentValue >= 97) {
          digitValue = currentValue + 10 - 97;
        } else if (currentValue >= 65) {
          digitValue = currentValue + 10 - 65;
        } else {
          digitValue = currentValue - 48;
        }

        int shifted;
        shifted = digitValue << 4;

        int nextIndex;
        nextIndex = index + 1;

        int nextValue;
        nextValue = encodedHex[nextIndex];

        int secondDigit;

        if (nextValue >= 97) {
          secondDigit = nextValue + 10 - 97;
        } else if (nextValue >= 65) {
          secondDigit = nextValue + 10 - 65;
        } else {
          secondDigit = nextValue - 48;
        }

        int combined;
        combined = shifted + secondDigit;

        byte packed;
        packed = (byte) combined;

        int targetIndex;
        targetIndex = index / 2;

        int step;
        step = 2;

        index += step;

        bytes[targetIndex] = packed;
      }
    }

    return bytes;
  }

  public static String toHexUpper(final byte[] data) {
    return toHexString(data, 1, 0);
  }
}
