package app.qrcode;

import app.common.BitGrid;

/**
 * A QR version (1 to 40): its size, where its function patterns lie and how its codewords split
 * into blocks at each error-correction level.
 */
final class SymbolVersion {
  // BCH(18,6) generator of the version-info word
  private static final int GENERATOR = 0x1F25;
  // For versions 1 to 40 at levels L, M, Q, H: error-correction codewords per block, then the
  // number of blocks (values of the QR standard's block table).
  private static final int[][] EC_PER_BLOCK = table(
      "7 10 15 20 26 18 20 24 30 18 20 24 26 30 22 24 28 30 28 28 28 28 30 30 26 28 30 30 30 30 30 30 30 30 30 30 30 30 30 30",
      "10 16 26 18 24 16 18 22 22 26 30 22 22 24 24 28 28 26 26 26 26 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
      "13 22 18 26 18 24 18 22 20 24 28 26 24 20 30 24 28 28 26 30 28 30 30 30 30 28 30 30 30 30 30 30 30 30 30 30 30 30 30 30",
      "17 28 22 16 22 28 26 26 24 28 24 28 22 24 24 30 28 28 26 28 30 24 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30");
  private static final int[][] BLOCKS = table(
      "1 1 1 1 1 2 2 2 2 4 4 4 4 4 6 6 6 6 7 8 8 9 9 10 12 12 12 13 14 15 16 17 18 19 19 20 21 22 24 25",
      "1 1 1 2 2 4 4 4 5 5 5 8 9 9 10 10 11 13 14 16 17 17 18 20 21 23 25 26 28 29 31 33 35 37 38 40 43 45 47 49",
      "1 1 2 2 4 4 6 6 8 8 8 10 12 16 12 17 16 18 21 20 23 23 25 27 29 34 34 35 38 40 43 45 48 51 53 56 59 62 65 68",
      "1 1 2 4 4 4 5 6 8 8 11 11 16 16 18 16 19 21 25 25 25 34 30 32 35 37 40 42 45 48 51 54 57 60 63 66 70 74 77 81");

  private final int number;

  private SymbolVersion(int number) {
    this.number = number;
  }

  private static int[][] table(String... rows) {
    int[][] table = new int[rows.length][];
    for (int i = 0; i < rows.length; i++) {
      String[] values = rows[i].split(" ");
      table[i] = new int[values.length];
      for (int j = 0; j < values.length; j++) {
        table[i][j] = Integer.parseInt(values[j]);
      }
    }
    return table;
  }

  static SymbolVersion forNumber(int number) {
    if (number < 1 || number > 40) {
      throw new IllegalArgumentException();
    }
    return new SymbolVersion(number);
  }

  /**
   * The version (7 or more) whose 18-bit version word lies within three bits of versionBits;
   * null when none does.
   */
  static SymbolVersion decode(int versionBits) {
    for (int number = 7; number <= 40; number++) {
      if (Integer.bitCount(FormatInfo.bchCode(number, GENERATOR, 12) ^ versionBits) <= 3) {
        return new SymbolVersion(number);
      }
    }
    return null;
  }

  int getNumber() {
    return number;
  }

  int getDimension() {
    return 17 + 4 * number;
  }

  /**
   * Every module outside the function patterns carries data; the last few that make no whole
   * codeword are left over.
   */
  int getTotalCodewords() {
    BitGrid pattern = buildFunctionPattern();
    int dimension = getDimension();
    int dataModules = 0;
    for (int y = 0; y < dimension; y++) {
      for (int x = 0; x < dimension; x++) {
        if (!pattern.get(x, y)) {
          dataModules++;
        }
      }
    }
    return dataModules / 8;
  }

  // Centres of the alignment patterns along each axis: 6, then evenly spaced up to dimension - 7.
  private int[] alignmentCentres() {
    if (number == 1) {
      return new int[0];
    }
    int count = number / 7 + 2;
    int step = number == 32 ? 26 : (number * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
    int[] centres = new int[count];
    centres[0] = 6;
    for (int i = count - 1, position = getDimension() - 7; i > 0; i--, position -= step) {
      centres[i] = position;
    }
    return centres;
  }

  private static void setRegion(BitGrid grid, int left, int top, int width, int height) {
    for (int y = top; y < top + height; y++) {
      for (int x = left; x < left + width; x++) {
        grid.set(x, y);
      }
    }
  }

  /**
   * The modules that carry no data: finder patterns with their separators and format info,
   * timing patterns, alignment patterns and version info.
   */
  BitGrid buildFunctionPattern() {
    int dimension = getDimension();
    BitGrid grid = new BitGrid(dimension);
    setRegion(grid, 0, 0, 9, 9);
    setRegion(grid, dimension - 8, 0, 8, 9);
    setRegion(grid, 0, dimension - 8, 9, 8);
    int[] centres = alignmentCentres();
    int last = centres.length - 1;
    for (int i = 0; i < centres.length; i++) {
      for (int j = 0; j < centres.length; j++) {
        if (!(i == 0 && j == 0) && !(i == 0 && j == last) && !(i == last && j == 0)) {
          setRegion(grid, centres[i] - 2, centres[j] - 2, 5, 5);
        }
      }
    }
    setRegion(grid, 6, 9, 1, dimension - 17);
    setRegion(grid, 9, 6, dimension - 17, 1);
    if (number > 6) {
      setRegion(grid, dimension - 11, 0, 3, 6);
      setRegion(grid, 0, dimension - 11, 6, 3);
    }
    return grid;
  }

  BlockSet getBlockSet(ErrorLevel level) {
    return new BlockSet(EC_PER_BLOCK[level.ordinal()][number - 1], BLOCKS[level.ordinal()][number - 1], getTotalCodewords());
  }

  /**
   * The blocks at one level: all have the same error-correction codewords; the data codewords
   * split as evenly as they can, the longer blocks last.
   */
  static final class BlockSet {
    private final int ecCodewordsPerBlock;
    private final BlockGroup[] blocks;

    BlockSet(int ecCodewordsPerBlock, int blockCount, int totalCodewords) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      int dataCodewords = totalCodewords - ecCodewordsPerBlock * blockCount;
      int longer = dataCodewords % blockCount;
      BlockGroup shorter = new BlockGroup(blockCount - longer, dataCodewords / blockCount);
      this.blocks = longer == 0 ? new BlockGroup[] {shorter}
          : new BlockGroup[] {shorter, new BlockGroup(longer, dataCodewords / blockCount + 1)};
    }

    int getEcCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }

    BlockGroup[] getBlocks() {
      return blocks;
    }
  }

  static final class BlockGroup {
    private final int count;
    private final int dataCodewords;

    BlockGroup(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }

    int getCount() {
      return count;
    }

    int getDataCodewords() {
      return dataCodewords;
    }
  }
}
