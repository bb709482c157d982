package app.qrcode;

/**
 * The four error-correction levels, with the two bits that stand for each in the format info.
 */
enum ErrorLevel {
  L(1),
  M(0),
  Q(3),
  H(2);

  final int bits;

  ErrorLevel(int bits) {
    this.bits = bits;
  }

  static ErrorLevel forBits(int bits) {
    for (ErrorLevel level : values()) {
      if (level.bits == bits) {
        return level;
      }
    }
    throw new IllegalArgumentException();
  }
}
