/*
 * Encrypts a byte message with an RSA public key. encrypt pads the message to one byte under
 * modLen, packs the big-endian bytes into little-endian int words, runs modPow through rawEncrypt,
 * and unpacks the result into modLen bytes.
 */
package app.crypto2;

import java.io.Serializable;

public final class RsaEngine implements Serializable {
    int minPadding = 20;
    byte[] buffer = {};
    int version = 2;

    /**
     * Byte i, counted from the least significant end, comes from word i/4 shifted right by
     * (i%4)*8; e.g. {0x01020304} with len 4 gives 01 02 03 04.
     */
    public static byte[] intsToBytes(int[] ints, int len) {
        byte[] bytes = new byte[len];
        int i = 0;
        while (i < len) {
            bytes[len - i - 1] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3) & 0xFF);
            i++;
        }
        return bytes;
    }

    public static int[] bytesToInts(byte[] bytes) {
        int[] ints = new int[(bytes.length + 3) / 4];
        int i = 0;
        while (i < bytes.length) {
            // Bytes are read from the end, so 01 02 03 04 05 gives {0x02030405, 0x01}.
            ints[i >>> 2] ^= (bytes[bytes.length - i - 1] & 0xFF) << (i & 3) * 8;
            i++;
        }
        return ints;
    }

    /**
     * Packs like bytesToInts but ignores the first startIndex bytes, such as leading zeros.
     */
    public static int[] bytesToIntsFrom(byte[] bytes, int startIndex) {
        int[] ints = new int[(bytes.length - startIndex + 3) / 4];
        int i = 0;
        while (i < bytes.length - startIndex) {
            ints[i >>> 2] ^= (bytes[bytes.length - i - 1] & 0xFF) << (i & 3) * 8;
            i++;
        }
        return ints;
    }

    public byte[] padMessage(byte[] msg, int targetLen) throws ResultException {
        int msgLen = msg.length;
        // At least 8 filler bytes are required. For targetLen 127 and a 20-byte message, the
        // result is 02, then 105 nonzero random bytes, then 00 at index 106, then the message from
        // index 107.
        if (msgLen > targetLen - 10) {
            throw new ResultException(RsaPublicKey.unmask("") + msgLen + ParsedRecord.decodeString("") + targetLen);
        }
        int fillerLen = targetLen - msgLen;
        int randomLen = fillerLen - 2;
        RandomBytes rb = new RandomBytes((short) 1);
        byte[] random = rb.generateBytes(randomLen);
        int i = 0;
        while (true) {
            if (i >= randomLen) break;
            // Zero bytes are redrawn so that the 00 at fillerLen-1 stays the only zero before the
            // message.
            if (random[i] == 0) {
                byte nz;
                do {
                    nz = rb.generateBytes(1)[0];
                    random[i] = nz;
                } while (nz == 0);
            }
            i++;
        }
        byte[] padded = new byte[targetLen];
        padded[0] = 2;
        System.arraycopy(random, 0, padded, 1, randomLen);
        padded[fillerLen - 1] = 0;
        System.arraycopy(msg, 0, padded, fillerLen, msgLen);
        return padded;
    }

    public int[] rawEncrypt(RsaPublicKey key, int[] msgInts) throws ResultException {
        ModArith ma = new ModArith();
        if (msgInts.length > key.size) {
            throw new ResultException(ParsedRecord.decodeString("") + msgInts.length + RsaPublicKey.unmask("") + key.size);
        }
        return ma.modPow(msgInts, msgInts.length, key.exponent, key.exponent.length, key.modulus, key.modulus.length);
    }

    public byte[] encrypt(RsaPublicKey key, byte[] msg) throws ResultException {
        int modLen = ModArith.bitLength(key.modulus, key.size);
        byte[] padded = padMessage(msg, modLen - 1);
        int[] msgInts = bytesToInts(padded);
        int[] enc = rawEncrypt(key, msgInts);
        return intsToBytes(enc, modLen);
    }
}
