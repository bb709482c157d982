/*
 * Scans a nested DER structure once, from the constructor, and keeps only the latest OID and
 * IA5String contents it meets. The outer SEQUENCE holds elements, each a SEQUENCE of an OID,
 * copied to firstBytes by readSecondField, and optionally a nested SEQUENCE of fields. Each field,
 * handled by skipField, is a SEQUENCE of an OID, copied to secondBytes by readFirstField, followed
 * by an IA5String copied to ia5Bytes or a SEQUENCE that skipTlv passes over. Each match overwrites
 * the previous one, so after construction the fields hold the last values scanned.
 */
package crypto.rsa;

public final class DerSequenceScanner {
  public DerReader reader;
  /**
   * Bytes spanned by the outer sequence from offset 0, header included.
   */
  int totalLength;
  byte[] firstBytes;
  byte[] secondBytes;
  byte[] ia5Bytes;

  public DerSequenceScanner(final byte[] data) throws DecodingException {
    reader = new DerReader();
    secondBytes = null;
    ia5Bytes = null;
    // secondBytes is null here, so all three buffers start null and stay null until the scan
    // reaches a matching element.
    firstBytes = secondBytes;


    int initialSequenceLength;
    initialSequenceLength = skipSequence(data, 0);

    totalLength = initialSequenceLength;
  }

  /**
   * Returns the size of the sequence at index, header included. The loop skips one element before
   * testing for the end, so at least one element is read even when the content is empty; it stops
   * once the cursor reaches header plus content length.
   */
  public int skipSequence(
    final byte[] value,
    final int index
  ) throws DecodingException {

    DerReader derReader;
    derReader = reader;

    DerValue sequenceValue;
    sequenceValue = derReader.readSequence(value, index);

    int dataLength;
    dataLength = sequenceValue.length;

    int consumed;
    consumed = sequenceValue.consumed;

    int startOffset;
    startOffset = consumed + index;

    int lengthOffset;
    lengthOffset = startOffset;

    boolean processing;
    processing = true;

    while (processing) {
      int skippedElements;
      skippedElements = skipSequenceElement(value, lengthOffset);

      int nextOffset;
      nextOffset = lengthOffset + skippedElements;

      lengthOffset = nextOffset;

      // A negative cursor means the offset arithmetic has gone past int range, and the scan stops
      // with an exception.
      if (nextOffset < 0) {
        throw new DecodingException(XorStringDecoderC.decode(""));
      }

      int relativeOffset;
      relativeOffset = nextOffset - index;

      int consumedAfter;
      consumedAfter = sequenceValue.consumed;

      int requiredLength;
      requiredLength = dataLength + consumedAfter;

      if (relativeOffset >= requiredLength) {
        processing = false;
      }
    }

    int finalLength;
    finalLength = lengthOffset - index;

    return finalLength;
  }

  /**
   * Expects SEQUENCE { OID, IA5String or SEQUENCE } and returns the field's size as header plus
   * both children, not from the declared length.
   */
  public int skipField(
    final byte[] input,
    final int offset
  ) throws DecodingException {

    DerValue derValue;
    derValue = reader.readSequence(input, offset);

    int read;
    read = derValue.consumed + offset;

    int fieldSize;
    fieldSize = readFirstField(input, read);

    int next;
    next = read + fieldSize;

    int tlvSize;
    tlvSize = skipTlv(input, next);

    int consumedTotal;
    consumedTotal = next + tlvSize - offset;

    return consumedTotal;
  }

  /**
   * Tag 22 copies the IA5String content into ia5Bytes and returns its full size. Tag 0x30 returns
   * header plus declared length without looking inside, and any other tag throws.
   */
  public int skipTlv(
    final byte[] value,
    final int index
  ) throws DecodingException {

    DerReader derReader;
    derReader = reader;

    int tagByte;
    tagByte = derReader.unsignedValue(value[index]);

    int endIndex;

    if (tagByte != 22) {
      int sequenceTag;
      sequenceTag = 48;

      if (tagByte != sequenceTag) {
        throw new DecodingException(XorStringDecoderC.decode(""));
      }

      DerValue derValue;
      derValue = derReader.readSequence(value, index);

      int contentLength;
      contentLength = derValue.consumed + index;

      endIndex = contentLength + derValue.length;

      return endIndex - index;
    }

    DerValue stringValue;
    stringValue = derReader.readIa5String(value, index);

    int length;
    length = stringValue.length;

    byte[] contentBuffer;
    contentBuffer = new byte[length];
    ia5Bytes = contentBuffer;

    byte[] source;
    source = stringValue.content;

    int copyLength;
    copyLength = stringValue.length;

    int destinationOffset;
    destinationOffset = 0;

    int sourceOffset;
    sourceOffset = 0;

    System.arraycopy(source, sourceOffset, ia5Bytes, destinationOffset, copyLength);

    endIndex = index + stringValue.consumed;

    return endIndex - index;
  }

  /**
   * Returns early when the OID alone reaches the element's declared length. Otherwise the next
   * child must be a SEQUENCE, whose fields are skipped one at a time until the cursor, measured
   * from offset, reaches the outer content length plus the inner header size.
   */
  public int skipSequenceElement(
    final byte[] data,
    final int offset
  ) throws DecodingException {

    DerReader derReader;
    derReader = reader;

    DerValue derValue;
    derValue = derReader.readSequence(data, offset);

    int sequenceLength;
    sequenceLength = derValue.length;

    int consumed;
    consumed = derValue.consumed;

    int start;
    start = consumed + offset;

    int secondFieldSize;
    secondFieldSize = readSecondField(data, start);

    int next;
    next = start + secondFieldSize;

    int fieldsConsumed;
    fieldsConsumed = next - offset;

    int overflow;
    overflow = fieldsConsumed;

    int compareTarget;
    compareTarget = derValue.consumed;

    int totalLength;
    totalLength = sequenceLength + compareTarget;

    if (overflow >= totalLength) {
      return fieldsConsumed;
    }

    DerValue innerSequence;
    innerSequence = derReader.readSequence(data, next);

    int innerConsumed;
    innerConsumed = innerSequence.consumed;

    int cursor;
    cursor = next + innerConsumed;

    int lengthOffset;
    lengthOffset = cursor;

    boolean processing;
    processing = true;

    while (processing) {
      int fieldSize;
      fieldSize = skipField(data, lengthOffset);

      int nextOffset;
      nextOffset = lengthOffset + fieldSize;

      lengthOffset = nextOffset;

      if (nextOffset < 0) {
        throw new DecodingException(XorStringDecoderB.decode(""));
      }

      int relativeOffset;
      relativeOffset = lengthOffset - offset;

      int innerLength;
      innerLength = sequenceLength + innerSequence.consumed;

      if (relativeOffset >= innerLength) {
        processing = false;
      }
    }

    int finalLength;
    finalLength = lengthOffset - offset;

    return finalLength;
  }

  /**
   * Stores a new copy of the OID content in secondBytes and returns the OID's full size.
   */
  public int readFirstField(
    final byte[] buffer,
    final int start
  ) throws DecodingException {

    DerReader derReader;
    derReader = reader;

    DerValue oidValue;
    oidValue = derReader.readOid(buffer, start);

    int oidLength;
    oidLength = oidValue.length;

    byte[] oidBytes;
    oidBytes = new byte[oidLength];
    secondBytes = oidBytes;

    byte[] source;
    source = oidValue.content;

    int oidCopyLength;
    oidCopyLength = oidValue.length;

    System.arraycopy(source, 0, secondBytes, 0, oidCopyLength);

    return oidValue.consumed;
  }

  /**
   * Stores a new copy of the OID content in firstBytes and returns the OID's full size.
   */
  public int readSecondField(
    final byte[] source,
    final int startOffset
  ) throws DecodingException {

    DerReader derReader;
    derReader = reader;

    DerValue derValue;
    derValue = derReader.readOid(source, startOffset);

    int valueLength;
    valueLength = derValue.length;

    byte[] buffer;
    buffer = new byte[valueLength];
    firstBytes = buffer;

    byte[] sourceBytes;
    sourceBytes = derValue.content;

    int length;
    length = derValue.length;

    int destinationOffset;
    destinationOffset = 0;

    System.arraycopy(sourceBytes, 0, firstBytes, destinationOffset, length);

    return derValue.consumed;
  }
}
