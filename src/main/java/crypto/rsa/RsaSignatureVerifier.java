/*
 * Checks a signature against a message using a SHA-1 digest and a PKCS#1 v1.5 style block. verify
 * turns the big-endian signature into little-endian words and passes them, with the key's exponent
 * and modulus, to ModArith.modPow. It then converts the result back to bytes and compares them
 * with the block pkcs1Encode builds, returning 0 on a match.
 */
package crypto.rsa;

import app.crypto2.ModArith;
import app.security.Sha1Digest;

public final class RsaSignatureVerifier {
  /**
   * Writes byteLength bytes big-endian from little-endian words: byte i from the end comes from
   * words[i >>> 2] shifted right by 8 * (i & 3). Example: {0x04030201} with byteLength 4 gives 04
   * 03 02 01.
   */
  public static byte[] intsToBytes(final int[] words, final int byteLength) {
    final byte[] bytes;
    bytes = new byte[byteLength];

    for (int i = 0; i < byteLength; i++) {
      int paddedIndex;
      paddedIndex = byteLength - i - 1;

      int byteOffset;
      byteOffset = i >>> 2;

      int shift;
      shift = 8 * (i & 3);

      int value;
      value = words[byteOffset];

      int shifted;
      shifted = value >>> shift;

      int unsigned;
      unsigned = shifted & 255;

      byte encoded;
      encoded = (byte) unsigned;

      bytes[paddedIndex] = encoded;
    }

    return bytes;
  }

  /**
   * Performs the reverse packing in (length + 3) / 4 words, with the last input byte in the low
   * byte of words[0]. Five bytes give 2 words, with the first byte alone in words[1].
   */
  public static int[] bytesToInts(final byte[] data) {
    int bytes;
    bytes = data.length;

    int extendedLength;
    extendedLength = bytes + 3;

    int blockCount;
    blockCount = extendedLength / 4;

    int[] words;
    words = new int[blockCount];

    for (int i = 0; i < data.length; i++) {
      int paddedIndex;
      paddedIndex = data.length - i - 1;

      int value;
      value = data[paddedIndex];

      int unsigned;
      unsigned = value & 0xff;

      int byteOffset;
      byteOffset = i & 3;

      int shift;
      shift = byteOffset * 8;

      int packed;
      packed = unsigned << shift;

      int blockIndex;
      blockIndex = i >>> 2;

      int merged;
      merged = packed | words[blockIndex];

      words[blockIndex] = merged;
    }

    return words;
  }

  /**
   * Packs the same way but leaves out the first zeroCount bytes, so a run of leading zeros does
   * not add words.
   */
  public static int[] bytesToIntsOffset(final byte[] data, final int zeroCount) {
    int bytes;
    bytes = data.length;

    int startBytes;
    startBytes = bytes - zeroCount;

    int extendedLength;
    extendedLength = startBytes + 3;

    int blockCount;
    blockCount = extendedLength / 4;

    int[] words;
    words = new int[blockCount];

    for (int i = 0; i < data.length - zeroCount; i++) {
      int paddedIndex;
      paddedIndex = data.length - i - 1;

      int value;
      value = data[paddedIndex];

      int unsigned;
      unsigned = value & 0xff;

      int byteOffset;
      byteOffset = i & 3;

      int shift;
      shift = byteOffset * 8;

      int packed;
      packed = unsigned << shift;

      int blockIndex;
      blockIndex = i >>> 2;

      int merged;
      merged = packed | words[blockIndex];

      words[blockIndex] = merged;
    }

    return words;
  }

  public int verify(
    final RsaPublicKey rsaPublicKey,
    final byte[] input,
    final byte[] signature
  ) throws DecodingException {
    int modulusLength;
    modulusLength = ModArith.bitLength(rsaPublicKey.modulus, rsaPublicKey.modulusWords);


    // Rejects a signature whose byte count differs from modulusLength before any arithmetic is
    // done.
    if (signature.length != modulusLength) {
      throw new DecodingException(XorStringDecoderA.decode(""));
    }

    int[] signatureWords;
    signatureWords = bytesToInts(signature);

    int[] modPow;
    modPow = modPowPublicChecked(rsaPublicKey, signatureWords);

    int emLen;
    // emLen is one less than modulusLength, so the top byte of the result is dropped and the
    // comparison starts at the block's 0x01 byte.
    emLen = modulusLength - 1;

    byte[] fromInts;
    fromInts = intsToBytes(modPow, emLen);

    byte[] expected;
    expected = pkcs1Encode(input, emLen);

    DerReader reader;
    reader = new DerReader();

    // Both arrays have emLen bytes, so the result is 0 on a match and otherwise the 1-based index
    // of the first differing byte.
    return reader.compareBytes(fromInts, expected);
  }

  // Layout: 0x01, 0xFF padding, 0x00, then the 15-byte prefix followed by the 20-byte digest.
  public byte[] pkcs1Encode(final byte[] message, final int emLength) throws DecodingException {
    // the DER DigestInfo prefix of a SHA-1 digest
    byte[] salt;
    salt = new byte[] {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    Sha1Digest digest01;
    digest01 = new Sha1Digest();

    byte[] messageDigest;
    messageDigest = new byte[20];

    digest01.update(message, 0, message.length);
    digest01.doFinalInto(messageDigest, 0);

    byte[] buffer;
    buffer = new byte[35];

    System.arraycopy(salt, 0, buffer, 0, 15);
    System.arraycopy(messageDigest, 0, buffer, 15, 20);

    int minimumLength;
    minimumLength = buffer.length;

    int dbLength;
    dbLength = emLength - minimumLength;

    // At least 10 bytes must remain for the 0x01, the padding and the 0x00, which leaves at least
    // 8 padding bytes.
    if (dbLength < 10) {
      throw new DecodingException(MessageDecoder.decode("") + emLength);
    }

    int zeroes;
    zeroes = dbLength - 2;

    byte[] endianBytes;
    endianBytes = new byte[zeroes];

    for (int i = 0; i < zeroes; i++) {
      endianBytes[i] = (byte) 255;
    }

    byte[] signature;
    signature = new byte[emLength];

    signature[0] = 1;

    System.arraycopy(endianBytes, 0, signature, 1, zeroes);

    int delimiterIndex;
    // With emLength 127, dbLength is 92, padding fills 1..90, the 0x00 sits at 127 - 36 = 91 and
    // the 35 bytes land at 92..126. The parts meet with no gap or overlap.
    delimiterIndex = emLength - 36;

    signature[delimiterIndex] = 0;

    int bufferOffset;
    bufferOffset = emLength - buffer.length;

    System.arraycopy(buffer, 0, signature, bufferOffset, buffer.length);

    return signature;
  }

  public int[] modPowPublic(
    final RsaPublicKey rsaPublicKey,
    final int[] input
  ) throws DecodingException {
    ModArith montgomeryModExp;
    montgomeryModExp = new ModArith();

    // Rejects input with more words than the modulus. exponent.length and modulus.length equal
    // exponentWords and modulusWords, because bytesToIntsOffset sizes each array by that same
    // count.
    if (input.length > rsaPublicKey.modulusWords) {
      throw new DecodingException(
        XorStringDecoderA.decode("") + input.length + MessageDecoder.decode("") + rsaPublicKey.modulusWords
      );
    }

    int[] result;
    result = montgomeryModExp.modPow(
      input,
      input.length,
      rsaPublicKey.exponent,
      rsaPublicKey.exponent.length,
      rsaPublicKey.modulus,
      rsaPublicKey.modulus.length
    );

    return result;
  }

  public int[] modPowPublicChecked(
    final RsaPublicKey rsaPublicKey,
    final int[] input
  ) throws DecodingException {

    // This repeats the check modPowPublic makes, before calling it.
    if (input.length > rsaPublicKey.modulusWords) {
      throw new DecodingException(XorStringDecoderA.decode(""));
    }

    int[] result;
    result = modPowPublic(rsaPublicKey, input);

    return result;
  }
}
