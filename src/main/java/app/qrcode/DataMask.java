package app.qrcode;

import app.common.BitGrid;

abstract class DataMask {

  private static final DataMask[] MASKS = {
      new DataMask000(),
      new DataMask001(),
      new DataMask010(),
      new DataMask011(),
      new DataMask100(),
      new DataMask101(),
      new DataMask110(),
      new DataMask111(),
  };

  private DataMask() {
  }

  static DataMask forReference(int reference) {
    if (reference < 0 || reference > 7) {
      throw new IllegalArgumentException();
    }
    return MASKS[reference];
  }

  abstract boolean isMasked(int i, int j);

  final void unmaskBitMatrix(BitGrid bits, int dimension) {
    for (int i = 0; i < dimension; i++) {
      for (int j = 0; j < dimension; j++) {
        if (isMasked(i, j)) {
          bits.flip(j,i);
        }
      }
    }
  }

  /**
   * 000: mask bits for which (i + j) mod 2 == 0
   */
  private static class DataMask000 extends DataMask {

    private DataMask000() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return ((i + j) & 0x01) == 0;
    }
  }

  /**
   * 001: mask bits for which i mod 2 == 0
   */
  private static class DataMask001 extends DataMask {

    private DataMask001() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return (i & 0x01) == 0;
    }
  }

  /**
   * 010: mask bits for which j mod 3 == 0
   */
  private static class DataMask010 extends DataMask {

    private DataMask010() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return j % 3 == 0;
    }
  }

  /**
   * 011: mask bits for which (i + j) mod 3 == 0
   */
  private static class DataMask011 extends DataMask {

    private DataMask011() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return (i + j) % 3 == 0;
    }
  }

  /**
   * 100: mask bits for which ((i div 2) + (j div 3)) mod 2 == 0
   */
  private static class DataMask100 extends DataMask {

    private DataMask100() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return (((i >>> 1) + (j / 3)) & 0x01) == 0;
    }
  }

  /**
   * 101: mask bits for which (ij mod 2) + (ij mod 3) == 0
   */
  private static class DataMask101 extends DataMask {

    private DataMask101() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      int temp = i * j;
      return (temp & 0x01) + (temp % 3) == 0;
    }
  }

  /**
   * 110: mask bits for which ((ij mod 2) + (ij mod 3)) mod 2 == 0
   */
  private static class DataMask110 extends DataMask {

    private DataMask110() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      int temp = i * j;
      return (((temp & 0x01) + (temp % 3)) & 0x01) == 0;
    }
  }

  /**
   * 111: mask bits for which ((ij mod 3) + ((i + j) mod 2)) mod 2 == 0
   */
  private static class DataMask111 extends DataMask {

    private DataMask111() {
      super();
    }

    @Override
    boolean isMasked(int i, int j) {
      return ((((i + j) & 0x01) + ((i * j) % 3)) & 0x01) == 0;
    }
  }
}
