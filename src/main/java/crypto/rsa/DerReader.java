/*
 * Decodes single DER elements from a byte array at a given offset: each reader checks the tag
 * byte, gets the length from readLength and returns a new DerValue. Every reader reports in
 * consumed how far it moved past the offset. For SEQUENCE, SET and context tags that covers only
 * the tag and length header, so the caller goes on at the first child. The other readers copy
 * their content and consume the whole element. unsignedValue widens signed bytes for the tag and
 * length arithmetic, and decode builds some exception messages and the separator Hex uses.
 */
package crypto.rsa;

public final class DerReader {
  /**
   * A first byte below 128 is the length itself, with 1 byte consumed. A first byte of 0x81 takes
   * the next byte as the length, with 2 consumed. Any other first byte of 128 or more is read as
   * two big-endian length bytes with 3 consumed; for example 82 01 0A gives 256 + 10 = 266. The
   * tag byte is not counted here, so callers add it.
   */
  public DerValue readLength(final byte[] data, final int offset) {

    DerValue derValue;
    derValue = new DerValue();

    int firstByte;
    firstByte = data[offset];

    int unsignedFirst;
    unsignedFirst = unsignedValue((byte) firstByte);

    int endOffset;

    if (unsignedFirst < 128) {
      derValue.length = unsignedFirst;
      endOffset = offset + 1;
    } else {
      int prefix;
      prefix = unsignedValue(data[offset]);

      if (prefix == 129) {
        int secondByte;
        secondByte = unsignedValue(data[offset + 1]);

        derValue.length = secondByte;
        endOffset = offset + 2;
      } else {
        int highByte;
        highByte = unsignedValue(data[offset + 1]);

        int scaled;
        scaled = highByte * 256;

        int lowByte;
        lowByte = unsignedValue(data[offset + 2]);

        derValue.length = scaled + lowByte;
        endOffset = offset + 3;
      }
    }

    int consumedBytes;
    consumedBytes = endOffset - offset;
    derValue.consumed = consumedBytes;

    return derValue;
  }

  /**
   * Accepts only tag 1 followed by a length byte of exactly 1. The value byte maps zero to false
   * and anything else to true, and consumed is 3 on success.
   */
  public DerValue readBoolean(final byte[] data, final int offset) throws DecodingException {

    DerValue derValue;
    derValue = new DerValue();

    int firstByte;
    firstByte = data[offset];

    int nextOffset;

    int expectedTag;
    expectedTag = 1;

    if (firstByte != expectedTag) {
      throw new DecodingException(decode(""));
    }

    int lengthOffset;
    lengthOffset = offset + 1;

    int lengthByte;
    lengthByte = data[lengthOffset];

    int stepOffset;
    stepOffset = lengthOffset + 1;

    nextOffset = stepOffset;

    int requiredLength;
    requiredLength = 1;

    if (lengthByte != requiredLength) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    byte gatheredByte;
    gatheredByte = data[stepOffset];

    int finalOffset;
    finalOffset = stepOffset + 1;

    nextOffset = finalOffset;

    int zeroValue;
    zeroValue = 0;

    if (gatheredByte == zeroValue) {
      derValue.booleanValue = false;
    } else {
      derValue.booleanValue = true;
    }

    int consumed;
    consumed = nextOffset - offset;
    derValue.consumed = consumed;

    return derValue;
  }

  /**
   * Reads only the 0x30 header and leaves the content unparsed. length is the content size, so
   * value[index + consumed] is the first child; for example 30 82 01 0A gives length 266 and
   * consumed 4.
   */
  public DerValue readSequence(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int sequenceTag;
    sequenceTag = 48;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != sequenceTag) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    DerValue sequenceValue;
    sequenceValue = readLength(value, lengthOffset);

    int consumedBefore;
    consumedBefore = sequenceValue.consumed;

    int updatedConsumed;
    // The +1 counts the tag byte, which readLength leaves out.
    updatedConsumed = consumedBefore + 1;

    sequenceValue.consumed = updatedConsumed;

    return sequenceValue;
  }

  /**
   * After the length comes the unused-bits count byte, kept in unusedBits, and length and content
   * then cover only the bytes after it. Example: 03 03 00 AB CD gives unusedBits 0, content AB CD,
   * length 2 and consumed 5.
   */
  public DerValue readBitString(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int bitStringTag;
    bitStringTag = 3;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != bitStringTag) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    DerValue bitStringValue;
    bitStringValue = readLength(value, lengthOffset);

    int consumedAfterLength;
    consumedAfterLength = bitStringValue.consumed;

    int unusedBitsIndex;
    unusedBitsIndex = lengthOffset + consumedAfterLength;

    int unusedBits;
    unusedBits = value[unusedBitsIndex];

    bitStringValue.unusedBits = unusedBits;

    int contentOffset;
    contentOffset = unusedBitsIndex + 1;

    int contentLength;
    // Subtracting one drops the unused-bits byte, which the declared length includes.
    contentLength = bitStringValue.length - 1;

    bitStringValue.length = contentLength;

    int adjustedLength;
    adjustedLength = contentLength;

    byte[] contentBytes;
    contentBytes = new byte[adjustedLength];

    bitStringValue.content = contentBytes;

    byte[] destination;
    destination = bitStringValue.content;

    System.arraycopy(value, contentOffset, destination, 0, adjustedLength);

    int totalOffset;
    totalOffset = contentOffset + bitStringValue.length;

    int consumedSize;
    consumedSize = totalOffset - index;

    bitStringValue.consumed = consumedSize;

    return bitStringValue;
  }

  /**
   * Checks tag 4, copies length content bytes from just after the header into a new array, and
   * sets consumed to the whole element, header plus content. readOid and readIa5String work the
   * same way.
   */
  public DerValue readOctetString(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int octetStringTag;
    octetStringTag = 4;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != octetStringTag) {
      throw new DecodingException(decode(""));
    }

    DerValue octetString;
    octetString = readLength(value, lengthOffset);

    int consumedAfterLength;
    consumedAfterLength = octetString.consumed;

    int contentOffset;
    contentOffset = lengthOffset + consumedAfterLength;

    int contentLength;
    contentLength = octetString.length;

    byte[] contentBytes;
    contentBytes = new byte[contentLength];

    octetString.content = contentBytes;

    int copyLength;
    copyLength = octetString.length;

    byte[] destination;
    destination = octetString.content;

    System.arraycopy(value, contentOffset, destination, 0, copyLength);

    int totalOffset;
    totalOffset = contentOffset + octetString.length;

    int consumedSize;
    consumedSize = totalOffset - index;

    octetString.consumed = consumedSize;

    return octetString;
  }

  /**
   * Tag 6; the content is the encoded identifier, copied as is without splitting it into arcs.
   */
  public DerValue readOid(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int oidTag;
    oidTag = 6;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != oidTag) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    DerValue oidValue;
    oidValue = readLength(value, lengthOffset);

    int consumed;
    consumed = oidValue.consumed;

    int contentOffset;
    contentOffset = lengthOffset + consumed;

    int contentLength;
    contentLength = oidValue.length;

    byte[] contentBytes;
    contentBytes = new byte[contentLength];

    oidValue.content = contentBytes;

    int copyLength;
    copyLength = oidValue.length;

    byte[] destination;
    destination = oidValue.content;

    System.arraycopy(value, contentOffset, destination, 0, copyLength);

    int totalOffset;
    totalOffset = contentOffset + oidValue.length;

    int consumedSize;
    consumedSize = totalOffset - index;

    oidValue.consumed = consumedSize;

    return oidValue;
  }

  /**
   * Reads only the header, as readSequence does, but for tag 0x31. The +1 for the tag lets the
   * caller land on the first member.
   */
  public DerValue readSet(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int setTag;
    setTag = 49;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != setTag) {
      throw new DecodingException(decode(""));
    }

    DerValue setValue;
    setValue = readLength(value, lengthOffset);

    int consumed;
    consumed = setValue.consumed;

    consumed += 1;
    setValue.consumed = consumed;

    return setValue;
  }

  /**
   * Copies the content bytes and also folds them big-endian into intValue, each byte shifted left
   * by 8 times its distance from the last byte. Example: 02 02 01 00 gives content 01 00, intValue
   * 256 and consumed 4. RsaPublicKey uses content rather than intValue.
   */
  public DerValue readInteger(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int integerTag;
    integerTag = 2;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != integerTag) {
      throw new DecodingException(decode(""));
    }

    DerValue integerValue;
    integerValue = readLength(value, lengthOffset);

    int consumed;
    consumed = integerValue.consumed;

    int contentOffset;
    contentOffset = lengthOffset + consumed;

    int contentLength;
    contentLength = integerValue.length;

    byte[] contentBytes;
    contentBytes = new byte[contentLength];

    integerValue.content = contentBytes;

    int resultValue;
    resultValue = 0;

    int bytesToRead;
    bytesToRead = integerValue.length;

    boolean reading;
    reading = true;

    int readIndex;
    readIndex = 1;

    int copyLength;
    copyLength = integerValue.length;

    byte[] destination;
    destination = integerValue.content;

    System.arraycopy(value, contentOffset, destination, 0, copyLength);

    // readIndex runs from 1 to length, so the first byte gets the largest shift and the last gets
    // shift 0. contentOffset advances with it and ends just past the content, which the consumed
    // value below depends on.
    while (reading) {
      if (readIndex > bytesToRead) {
        reading = false;
      } else {
        int readValue;
        readValue = value[contentOffset++] & 0xff;

        int byteLength;
        byteLength = integerValue.length;

        int nextByte;
        nextByte = readIndex++;

        int shiftAmount;
        shiftAmount = (byteLength - nextByte) * 8;

        int shiftedValue;
        shiftedValue = readValue << shiftAmount;

        int newValue;
        newValue = resultValue + shiftedValue;

        resultValue = newValue;

        integerValue.intValue = newValue;
      }
    }

    int totalOffset;
    totalOffset = contentOffset;

    int consumedResult;
    consumedResult = totalOffset - index;

    integerValue.consumed = consumedResult;

    return integerValue;
  }

  /**
   * Masks to 0..255 so bytes of 0x80 and up compare by their unsigned value; for example (byte)
   * 0x81, which is -127, becomes 129.
   */
  public int unsignedValue(final byte value) {
    int unsigned;
    unsigned = value;

    int result;
    result = unsigned & 0xff;

    return result;
  }

  /**
   * Compares length bytes from the two offsets. Returns the 1-based position of the first
   * difference, or 0 when every compared byte matches or length is 0; buffers that differ first at
   * their third compared byte give 3.
   */
  public int mismatchIndex(
    final byte[] firstBuffer,
    final int firstOffset,
    final byte[] secondBuffer,
    final int secondOffset,
    final int length
  ) {
    int mismatchIndex;
    mismatchIndex = 0;

    int index;
    index = 0;

    int iterationLimit;
    iterationLimit = length;

    boolean processing;
    processing = true;

    while (processing) {
      if (index >= iterationLimit) {
        processing = false;
      } else {
        byte firstByte;
        firstByte = firstBuffer[firstOffset + index];

        byte secondByte;
        secondByte = secondBuffer[secondOffset + index];

        if (firstByte != secondByte) {
          int nextIndex;
          nextIndex = index + 1;

          mismatchIndex = nextIndex;
          processing = false;
        } else {
          index += 1;
        }
      }
    }

    return mismatchIndex;
  }

  /**
   * Returns 0 only when both lengths and all bytes are equal. Different lengths give first.length
   * - second.length. Equal lengths that differ give the 1-based index of the first differing byte,
   * which is positive whichever byte is larger.
   */
  public int compareBytes(final byte[] first, final byte[] second) {
    int firstLength;
    firstLength = first.length;

    int secondLength;
    secondLength = second.length;

    if (firstLength != secondLength) {
      return first.length - second.length;
    }

    int compareIndex;
    compareIndex = 0;

    int length;
    length = first.length;

    boolean processing;
    processing = true;

    while (processing) {
      if (compareIndex >= length) {
        processing = false;
      } else {
        byte firstByte;
        firstByte = first[compareIndex];

        byte secondByte;
        secondByte = second[compareIndex];

        if (firstByte != secondByte) {
          int mismatch;
          mismatch = compareIndex + 1;

          return mismatch;
        }

        compareIndex += 1;
      }
    }

    return 0;
  }

  /**
   * Tag 22; the content is copied as raw bytes with no character conversion, and
   * DerSequenceScanner.skipTlv reads IA5 strings this way.
   */
  public DerValue readIa5String(final byte[] value, final int index) throws DecodingException {

    byte tagByte;
    tagByte = value[index];

    int tag;
    tag = 22;

    int lengthOffset;
    lengthOffset = index + 1;

    if (tagByte != tag) {
      throw new DecodingException(decode(""));
    }

    DerValue stringValue;
    stringValue = readLength(value, lengthOffset);

    int consumed;
    consumed = stringValue.consumed;

    int contentOffset;
    contentOffset = lengthOffset + consumed;

    int contentLength;
    contentLength = stringValue.length;

    byte[] contentBytes;
    contentBytes = new byte[contentLength];

    stringValue.content = contentBytes;

    int copyLength;
    copyLength = stringValue.length;

    byte[] destination;
    destination = stringValue.content;

    System.arraycopy(value, contentOffset, destination, 0, copyLength);

    int totalOffset;
    totalOffset = contentOffset + stringValue.length;

    int consumedSize;
    consumedSize = totalOffset - index;

    stringValue.consumed = consumedSize;

    return stringValue;
  }

  /**
   * Accepts only tags whose top two bits are 10, that is 0x80 to 0xBF, and stores the tag number
   * in contextTag. Like readSequence, it consumes only the header.
   */
  public DerValue readContextTag(final byte[] value, final int index) throws DecodingException {

    int unsignedValue;
    unsignedValue = unsignedValue(value[index]);

    int lengthOffset;
    lengthOffset = index + 1;

    int tagClassShift;
    tagClassShift = 6;

    int tagClass;
    tagClass = unsignedValue >>> tagClassShift;

    if (tagClass != 2) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    int octalShift;
    octalShift = 5;

    int octal;
    octal = unsignedValue >>> octalShift;

    int adjustedTag;
    adjustedTag = unsignedValue;

    // unsignedValue >>> 5 is 4 when the constructed bit 0x20 is clear and 5 when it is set.
    // Subtracting 0x80 or 0xA0 then leaves the low five bits, so 0xA0 gives tag 0 and 0x81 gives
    // tag 1.
    if (octal == 4) {
      adjustedTag = unsignedValue - 128;
    } else {
      adjustedTag = unsignedValue - 160;
    }

    DerValue contextValue;
    contextValue = readLength(value, lengthOffset);

    int consumed;
    consumed = contextValue.consumed;

    int updatedConsumed;
    updatedConsumed = consumed + 1;

    contextValue.consumed = updatedConsumed;
    contextValue.contextTag = adjustedTag;

    return contextValue;
  }

  // Walks the string from its end, XORing characters alternately with two keys.
  public static String decode(final Object input) {
    // The cast throws ClassCastException for a non-String argument. The last character is XORed
    // with 57, the one before it with 64, and so on, so each key depends on the distance from the
    // end; decoding twice restores the input, since XOR undoes itself.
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
      primaryXor = primaryChar ^ 57;

      result[index--] = (char) primaryXor;

      if (index < 0) {
        reading = false;
      }

      if (reading) {
        int secondaryChar;
        secondaryChar = encoded.charAt(index);

        int secondaryXor;
        secondaryXor = secondaryChar ^ 64;

        result[index--] = (char) secondaryXor;

        if (index < 0) {
          reading = false;
        }
      }
    }

    return new String(result);
  }
}
