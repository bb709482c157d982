package app.security;

import app.crypto2.BlockCipher;

/**
 * The key-file cipher of algorithms 4 and 15. Its app.crypto2 twin (SymmetricCipher) uses SEED
 * (BlockCipher) for the same algorithm ids and IV scheme, so this decrypts with BlockCipher too.
 */
public class AesCipher {
    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws CardException {
        try {
            return new BlockCipher().decrypt(data, iv, key);
        } catch (app.crypto2.ResultException e) {
            throw new CardException(e.getMessage());
        }
    }
}
