/*
 * Parses a BER sequence of two integers, modulus then exponent, into int word arrays, with size
 * holding the modulus word count.
 */
package app.crypto2;

public final class RsaPublicKey {
    private int modulusLength;
    private int wordCount;
    public int[] modulus;
    public int[] exponent;
    public int size;

    /**
     * XORs each char with '`', filling the array from the end two chars at a time; the pairing
     * does not change the result.
     */
    public static String unmask(String s) {
        int len = s.length();
        char[] out = new char[len];
        int i = len - 1;
        while (i >= 0) {
            out[i] = (char) (s.charAt(i) ^ '`');
            if (--i < 0) break;
            out[i] = (char) (s.charAt(i) ^ '`');
            i--;
        }
        return new String(out);
    }

    public RsaPublicKey(byte[] keyBytes) throws ResultException {
        parseKey(keyBytes);
    }

    public void parseKey(byte[] keyBytes) throws ResultException {
        if (keyBytes == null) throw new ResultException(ResultException.unscramble(""));
        TlvNode seq = BerCodec.decodeSequence(keyBytes, 0);
        int seqEnd = seq.consumed;
        // Rejects input unless the sequence length plus its header consumption equals the whole
        // array.
        if (seq.length + seqEnd != keyBytes.length)
            throw new ResultException(ResultException.unscramble(""));
        modulus = readInts(keyBytes, seqEnd);
        // Must be copied before the exponent read, which overwrites wordCount.
        size = wordCount;
        exponent = readInts(keyBytes, seqEnd + modulusLength);
    }

    public int[] readInts(byte[] raw, int offset) throws ResultException {
        TlvNode node = BerCodec.decodeInteger(raw, offset);
        int consumed = node.consumed;
        int skip = 0;
        while (node.content[skip] == 0) skip++;
        wordCount = (node.length - skip + 3) / 4;
        if (wordCount > 64)
            throw new ResultException(ResultException.unscramble("") + wordCount);
        modulusLength = consumed + offset - offset;
        return RsaEngine.bytesToIntsFrom(node.content, skip);
    }
}
