/*
 * Parses a DER SEQUENCE of two INTEGERs, the modulus then the exponent, into little-endian int
 * word arrays. readWords reports its word count and the INTEGER's total size through wordCount and
 * headerLength. parse must therefore read those fields right after each call, before the next call
 * overwrites them.
 */
package crypto.rsa;

public final class RsaPublicKey {
  public int[] modulus;
  public int[] exponent;
  public int modulusWords;
  public int exponentWords;
  int wordCount;
  int headerLength;

  public RsaPublicKey(final byte[] encodedKey) throws DecodingException {
    parse(encodedKey);
  }

  public void parse(final byte[] encodedKey) throws DecodingException {
    final DerReader derReader;
    derReader = new DerReader();

    if (encodedKey == null) {
      throw new DecodingException(XorStringDecoderC.decode(""));
    }

    final DerValue sequence;
    sequence = derReader.readSequence(encodedKey, 0);

    final int offset;
    offset = sequence.consumed;

    // The outer sequence must span the input exactly, so trailing or missing bytes are rejected.
    if (sequence.length + offset != encodedKey.length) {
      throw new DecodingException(XorStringDecoderB.decode(""));
    }

    modulus = readWords(encodedKey, offset);
    modulusWords = wordCount;

    exponent = readWords(encodedKey, offset + headerLength);
    exponentWords = wordCount;
  }

  public int[] readWords(final byte[] encodedKey, final int sequenceStart) throws DecodingException {
    final DerReader derReader;
    derReader = new DerReader();

    final DerValue integer;
    integer = derReader.readInteger(encodedKey, sequenceStart);

    int integerLength;
    integerLength = integer.consumed;

    int leadingZerosCount;
    leadingZerosCount = 0;

    // Skips leading zero bytes such as a sign byte. 129 content bytes with one leading zero leave
    // 128 bytes, which is (128 + 3) / 4 = 32 words.
    while (integer.content[leadingZerosCount] == 0) {
      leadingZerosCount++;
    }

    int trimmedLength;
    trimmedLength = integer.length - leadingZerosCount;

    int paddedWords;
    paddedWords = (trimmedLength + 3) / 4;

    wordCount = paddedWords;

    // 64 words limit the value to 2048 bits.
    if (paddedWords > 64) {
      throw new DecodingException(XorStringDecoderC.decode("") + paddedWords);
    }

    // These two steps leave headerLength equal to integer.consumed, so parse reads the exponent
    // right after the whole modulus INTEGER.
    headerLength = integerLength + sequenceStart;
    headerLength -= sequenceStart;

    byte[] unsignedBytes;
    unsignedBytes = integer.content;

    int[] words;
    words = RsaSignatureVerifier.bytesToIntsOffset(unsignedBytes, leadingZerosCount);

    return words;
  }
}
