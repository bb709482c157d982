/*
 * The data slice must be whole 16-byte SEED blocks, or BlockCipher's error comes out as
 * IllegalArgumentException.
 */
package app.cert;

import app.crypto2.BlockCipher;
import app.crypto2.ResultException;

/**
 * SEED-CBC decryption of issue data into its plain bytes (PKCS#7 padding removed).
 */
public abstract class SeedUtil {
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) {
        byte[] input = new byte[length];
        System.arraycopy(data, offset, input, 0, length);
        byte[] plain;
        try {
            plain = new BlockCipher().decrypt(input, iv, key);
        } catch (ResultException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        // Only the last byte is read as the pad count, e.g. 0x05 on 32 bytes leaves 27; a count
        // outside 1..16 returns the block unchanged.
        int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xFF;
        if (pad < 1 || pad > 16 || pad > plain.length) {
            return plain;
        }
        byte[] result = new byte[plain.length - pad];
        System.arraycopy(plain, 0, result, 0, result.length);
        return result;
    }
}
