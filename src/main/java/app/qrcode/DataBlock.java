package app.qrcode;

final class DataBlock {

  private final int numDataCodewords;
  private final byte[] codewords;

  private DataBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  /**
   * <p>When QR Codes use multiple data blocks, they are actually interleaved.
   * That is, the first byte of data block 1 to n is written, then the second bytes, and so on. This
   * method will separate the data into original blocks.</p>
   *
   * @param rawCodewords bytes as read directly from the QR Code
   * @param version version of the QR Code
   * @param ecLevel error-correction level of the QR Code
   * @return DataBlocks containing original bytes, "de-interleaved" from representation in the
   *         QR Code
   */
  static DataBlock[] getDataBlocks(byte[] rawCodewords, SymbolVersion version, ErrorLevel ecLevel) {

    if (rawCodewords.length != version.getTotalCodewords()) {
      throw new IllegalArgumentException();
    }

    // Figure out the number and size of data blocks used by this version and
    // error correction level
    SymbolVersion.BlockSet ecBlocks = version.getBlockSet(ecLevel);

    // First count the total number of data blocks
    SymbolVersion.BlockGroup[] ecBlockArray = ecBlocks.getBlocks();
    int totalBlockss = 0;

    for (int i=0;i < ecBlockArray.length;i++)
    {
        totalBlockss += ecBlockArray[i].getCount();
    }

    DataBlock[] dataBlocks = new DataBlock[totalBlockss];

    int numResultBlocks = 0;
    int l = 0;

    // Now establish DataBlocks of the appropriate size and number of data codewords
    for (int i = 0;i < ecBlockArray.length;i++)
    {
        SymbolVersion.BlockGroup ecBlock = ecBlockArray[i];
        for (l = 0;l < ecBlock.getCount();l++)
        {
            int numDataCodewords = ecBlock.getDataCodewords();
            int numBlockCodewords = ecBlocks.getEcCodewordsPerBlock() + numDataCodewords;
            dataBlocks[numResultBlocks] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
            numResultBlocks += 1;
        }
    }

    // All blocks have the same amount of data, except that the last n
    // (where n may be 0) have 1 more byte. Figure out where these start.
    int shorterBlocksTotalCodewords = dataBlocks[0].codewords.length;
    int longerBlocksStartAt = dataBlocks.length - 1;

    while (longerBlocksStartAt >= 0 && dataBlocks[longerBlocksStartAt].codewords.length != shorterBlocksTotalCodewords)
    {
        longerBlocksStartAt-=1;
    }

    longerBlocksStartAt = longerBlocksStartAt+1;
    int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.getEcCodewordsPerBlock();

    // The last elements of result may be 1 element longer;
    // first fill out as many elements as all of them have
    int rawCodewordsOffset = 0;

    l = 0;
    while (l < shorterBlocksNumDataCodewords)
    {
        int k = 0;
        while(k < numResultBlocks)
        {
            dataBlocks[k].codewords[l] = rawCodewords[rawCodewordsOffset];
            rawCodewordsOffset+=1;
            k+=1;
        }
        l+=1;
    }

    // Fill out the last data block in the longer ones
    l =longerBlocksStartAt;
    while( l < numResultBlocks)
    {
        dataBlocks[l].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset];
        l++;
        rawCodewordsOffset += 1;
    }

    // Now add in error correction blocks
    int max = dataBlocks[0].codewords.length;

    for (int i = shorterBlocksNumDataCodewords;i < max;i++)
    {
        l = 0;
        while(l < numResultBlocks)
        {
            int iOffset = (l < longerBlocksStartAt) ? i : i + 1;

            dataBlocks[l].codewords[iOffset] = rawCodewords[rawCodewordsOffset];
            rawCodewordsOffset++;

            l++;
        }
    }

    return dataBlocks;
  }

  byte[] getCodewords() {
    return codewords;
  }

  int getNumDataCodewords() {
    return numDataCodewords;
  }

}
