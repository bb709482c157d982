package app.qrcode;

import app.common.BitGrid;
import app.core.InvalidFormatException;

final class BitMatrixParser {

  private final BitGrid bitMatrix;
  private FormatInfo parsedFormat;
  private SymbolVersion parsedVersion;

  BitMatrixParser(BitGrid bitMatrix) throws InvalidFormatException {
    int dimension = bitMatrix.getSize();
    if (dimension < 21 || (dimension & 0x03) != 1) {
      throw InvalidFormatException.getInstance();
    }
    this.bitMatrix = bitMatrix;
  }

  private int appendBit(int x, int y, int bitCounter) {
    if (bitMatrix.get(x, y)) {
      return (bitCounter << 1) | 0x1;
    } else {
      return bitCounter << 1;
    }
  }

  byte[] readCodewords() throws InvalidFormatException {

    FormatInfo formatInfo = readFormatInfo();
    SymbolVersion version = readVersion();

    // Get the data mask for the format used in this QR Code. This will exclude
    // some bits from reading as we wind through the bit matrix.
    DataMask dataMask = DataMask.forReference(formatInfo.getDataMask());
    int dimension = bitMatrix.getSize();
    dataMask.unmaskBitMatrix(bitMatrix, dimension);

    BitGrid functionPattern = version.buildFunctionPattern();

    int direction = 1;
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;
    int currentByte = 0;
    int bitsRead = 0;

    // Read columns in pairs, from right to left
    for (int j = dimension - 1; j > 0; j -= 2) {
      if (j == 6) {
        // Skip whole column with the vertical timing pattern
        j--;
      }
      // Read alternatingly from bottom to top then top to bottom
      for (int count = 0; count < dimension; count++) {
        int row = direction != 0 ? dimension - 1 - count : count;
        for (int col = 0; col < 2; col++) {
          // Ignore bits covered by the function pattern
          if (!functionPattern.get(j - col, row)) {
            // Read a bit
            bitsRead++;
            currentByte <<= 1;
            if (bitMatrix.get(j - col, row)) {
              currentByte |= 1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              result[resultOffset++] = (byte) currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      direction = direction ^ 1;
    }
    if (resultOffset != version.getTotalCodewords()) {
      throw InvalidFormatException.getInstance();
    }
    return result;
  }

  FormatInfo readFormatInfo() throws InvalidFormatException {
    if (parsedFormat != null) {
      return parsedFormat;
    }

    // Read top-left format info bits
    int formatInfoBits1 = 0;
    for (int i = 0; i < 6; i++) {
      formatInfoBits1 = appendBit(  i, 8, formatInfoBits1);
    }
    // .. and skip a bit in the timing pattern ...
    formatInfoBits1 = appendBit(7, 8, formatInfoBits1);
    formatInfoBits1 = appendBit(8, 8, formatInfoBits1);
    formatInfoBits1 = appendBit(8, 7,  formatInfoBits1);
    // Skip a bit in the timing pattern; ...
    for (int j = 5; j >= 0; j--) {
      formatInfoBits1 = appendBit( 8, j, formatInfoBits1);
    }

    // Read the top-right/bottom-left pattern too
    int dimension = bitMatrix.getSize();
    int formatInfoBits2 = 0;
    int jMin = dimension - 7;
    for (int j = dimension - 1; j >= jMin; j--) {
      formatInfoBits2 = appendBit(   8, j, formatInfoBits2);
    }
    for (int i = dimension - 8; i < dimension; i++) {
      formatInfoBits2 = appendBit(  i, 8, formatInfoBits2);
    }

    FormatInfo fin = FormatInfo.decode(formatInfoBits1, formatInfoBits2);

    this.parsedFormat = fin;
    if (fin == null)
    {
        throw InvalidFormatException.getInstance();
    }

    return fin;
  }

  SymbolVersion readVersion() throws InvalidFormatException {

    if (parsedVersion != null) {
      return parsedVersion;
    }

    int dimension = bitMatrix.getSize();

    int provisionalVersion = (dimension - 17) >> 2;
    if (provisionalVersion <= 6) {
      return SymbolVersion.forNumber(provisionalVersion);
    }

    // Read top-right version info: 3 wide by 6 tall
    int versionBits = 0;
    int ijMin = dimension - 11;
    for (int j = 5; j >= 0; j--) {
      for (int i = dimension - 9; i >= ijMin; i--) {
        versionBits = appendBit(  i, j, versionBits);
      }
    }

    SymbolVersion theParsedVersion = SymbolVersion.decode(versionBits);
    this.parsedVersion = theParsedVersion;
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      return this.parsedVersion;
    }

    // Hmm, failed. Try bottom left: 6 wide by 3 tall
    versionBits = 0;
    for (int i = 5; i >= 0; i--) {
      for (int j = dimension - 9; j >= ijMin; j--) {
        versionBits = appendBit(  i, j, versionBits);
      }
    }

    theParsedVersion = SymbolVersion.decode(versionBits);
    this.parsedVersion = theParsedVersion;
    if (theParsedVersion == null || theParsedVersion.getDimension() != dimension) {
      throw InvalidFormatException.getInstance();
    }
    return this.parsedVersion;
  }
}
