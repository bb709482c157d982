package app.qrcode;

/**
 * The error-correction level and data mask of a symbol, read from its 15 format-info bits.
 */
final class FormatInfo {
  // BCH(15,5) generator and the mask XORed over every format-info word
  private static final int GENERATOR = 0x537;
  private static final int MASK = 0x5412;

  private final ErrorLevel errorLevel;
  private final int dataMask;

  private FormatInfo(int data) {
    this.errorLevel = ErrorLevel.forBits(data >> 3);
    this.dataMask = data & 0x07;
  }

  /**
   * The remainder of data shifted left by degree, divided by generator over GF(2), appended to
   * data.
   */
  static int bchCode(int data, int generator, int degree) {
    int value = data << degree;
    for (int shift = 31 - Integer.numberOfLeadingZeros(value) - degree; shift >= 0; shift--) {
      if ((value >>> (shift + degree) & 1) != 0) {
        value ^= generator << shift;
      }
    }
    return data << degree | value;
  }

  /**
   * The format whose word lies nearest either copy read, if within three bits of it; null
   * otherwise.
   */
  static FormatInfo decode(int bits1, int bits2) {
    int best = -1;
    int bestDistance = 4;
    for (int data = 0; data < 32; data++) {
      int word = bchCode(data, GENERATOR, 10) ^ MASK;
      int distance = Math.min(Integer.bitCount(word ^ bits1), Integer.bitCount(word ^ bits2));
      if (distance < bestDistance) {
        best = data;
        bestDistance = distance;
      }
    }
    return best < 0 ? null : new FormatInfo(best);
  }

  ErrorLevel getErrorLevel() {
    return errorLevel;
  }

  int getDataMask() {
    return dataMask;
  }
}
