/*
 * Derives keys from a PIN and salt and runs padded block encryption and decryption for
 * SecureEnvelope. The mode field chooses both the key derivation and the cipher. It starts at 15,
 * or at 4 when a key is supplied, and callers change it with setMode before decrypting.
 * deriveKeyStream also replaces the stored key as a side effect, so the padded methods call it
 * before reading key. Decryption results pass a padding check that returns null on mismatch.
 */
package app.crypto2;

import app.security.DesEdeCbcDecryptor;
import app.security.Sha1Digest;
import java.util.Arrays;

public final class SymmetricCipher {
    private int mode;
    /**
     * Cipher key material: either copied from the constructor argument or replaced by
     * deriveKeyStream; the Kdf methods use it as given.
     */
    private byte[] key;

    public SymmetricCipher(byte[] keyFill) {
        this.mode = 4;
        this.key = new byte[keyFill.length];
        System.arraycopy(keyFill, 0, this.key, 0, keyFill.length);
    }

    public SymmetricCipher() {
        this.mode = 15;
    }

    /**
     * Hashes password followed by salt with SHA-1, then rehashes until c digests have been taken
     * in all, and returns the first desiredKeyLen bytes (at most 20). For c of 1024 that is one
     * digest of the input plus 1023 rehashes; c of 1 or less gives only the first. It also sets
     * key: in mode 4 to 16 bytes of a decoded string, and in modes 15 and 20 to the first 16 bytes
     * of the SHA-1 of digest bytes 16 to 19.
     */
    public byte[] deriveKeyStream(byte[] password, byte[] salt, int c, int desiredKeyLen) throws ResultException {
        if ((desiredKeyLen > 20 && this.mode == 4) || (desiredKeyLen > 20 && this.mode == 15) || (desiredKeyLen > 20 && this.mode == 20)) {
            throw new ResultException(CipherMessages.decodeString(""));
        }
        int tempResult1 = 1;
        int comp = 15;
        if (!(this.mode == 4 || this.mode == comp || this.mode == 20)) {
            throw new ResultException(CipherMessages.decodeString(""));
        }
        byte[] block = new byte[password.length + salt.length];
        System.arraycopy(password, 0, block, 0, password.length);
        System.arraycopy(salt, 0, block, password.length, salt.length);
        Sha1Digest sha1 = new Sha1Digest();
        byte[] result = sha1.digest(block);
        tempResult1 = 1;
        for (; tempResult1 < c; ++tempResult1) {
            result = sha1.digest(result);
        }
        byte[] output = new byte[desiredKeyLen];
        System.arraycopy(result, 0, output, 0, desiredKeyLen);
        if (this.mode == 4) {
            this.key = new byte[16];
            System.arraycopy(CipherMessages.decodeString("").getBytes(), 0, this.key, 0, 16);
        } else {
            if (this.mode == comp || this.mode == 20) {
                byte[] index = new byte[4];
                System.arraycopy(result, 16, index, 0, 4);
                result = sha1.digest(index);
                this.key = new byte[16];
                System.arraycopy(result, 0, this.key, 0, 16);
            } else {
                throw new ResultException(CipherMessages.decodeString(""));
            }
        }
        // Clears the password-and-salt copy so it does not stay in memory after derivation.
        int i = 0;
        for (i = 0; i < block.length; i = i + 1) {
            block[i] = 0;
        }
        return output;
    }

    /**
     * PBKDF2 with HMAC-SHA1. For block number n, starting at 1 and written big-endian into
     * blockNum, U1 is the HMAC of salt followed by n. U2 up to U-iterations are each the HMAC of
     * the previous U, and all are XORed together. Blocks are 20 bytes and the last is truncated,
     * so keyLen 24 gives block 1 whole plus 4 bytes of block 2. Iterations of 1 or less use U1
     * alone, and keyLen 0 returns an empty array.
     */
    public byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int keyLen) {
        int pos = 0;
        byte[] derived = new byte[keyLen];
        byte[] blockNum = new byte[4];
        byte[] block = new byte[20];
        int block0 = 1;
        while (keyLen > 0) {
            blockNum[0] = (byte) (block0 >>> 24);
            blockNum[1] = (byte) (block0 >>> 16);
            blockNum[2] = (byte) (block0 >>> 8);
            blockNum[3] = (byte) block0;
            ++block0;
            HmacSha1 mac = new HmacSha1(password);
            mac.update(salt);
            mac.update(blockNum);
            byte[] u = mac.doFinal();
            System.arraycopy(u, 0, block, 0, 20);
            int i = 2;
            while (i <= iterations) {
                HmacSha1 prf = new HmacSha1(password);
                prf.update(u);
                System.arraycopy(prf.doFinal(), 0, u, 0, 20);
                int j = 0;
                while (j < 20) {
                    block[j] ^= u[j];
                    ++j;
                }
                ++i;
            }
            if (keyLen < 20) {
                System.arraycopy(block, 0, derived, pos, keyLen);
                pos += keyLen;
                keyLen = 0;
                continue;
            }
            System.arraycopy(block, 0, derived, pos, 20);
            keyLen -= 20;
            pos += 20;
        }
        return derived;
    }

    /**
     * Converts both byte arrays into int arrays and combines them with ModArith.add, then
     * increment of the resulting sum. It keeps at most desiredLen / 4 ints from the start (16 for
     * the 64 used by deriveBytes) and converts back using the value's bit length. Null input
     * throws.
     */
    public byte[] computeSharedSecret(byte[] a, byte[] b, int desiredLen) throws ResultException {
        if (a == null || b == null) {
            throw new ResultException(CipherMessages.decodeString(""));
        }
        int[] va = RsaEngine.bytesToInts(a);
        int[] vb = RsaEngine.bytesToInts(b);
        ModArith arith = new ModArith();
        int[] data = null;
        if (arith.add(va, va.length, vb, vb.length) != 0) {
            data = arith.increment(arith.sum);
        }
        int maxInts = desiredLen / 4;
        if (data.length > maxInts) {
            int[] resultOne = new int[maxInts];
            System.arraycopy(data, 0, resultOne, 0, maxInts);
            data = resultOne;
        }
        int nbrBits = ModArith.bitLength(data, data.length);
        byte[] result = RsaEngine.intsToBytes(data, nbrBits);
        return result;
    }

    /**
     * Decrypts according to mode. Modes 4 and 15 derive 16 bytes with deriveKeyStream and decrypt
     * with BlockCipher, using the key that derivation just set. Mode 12 derives two 16-byte values
     * with deriveBytes (ids 1 and 2) and passes the id-2 value first to BlockCipher. Any other
     * mode derives with deriveKeyStream and decrypts with SettingsFlags(128).
     */
    public byte[] decryptPadded(byte[] data, byte[] pin, byte[] salt, int iterations) throws ResultException {
        byte[] derivedKey = null;
        byte[] decrypted = null;
        int length = 1;
        if (this.mode != 4 && this.mode != 15) {
            if (this.mode != 12) {
                derivedKey = this.deriveKeyStream(pin, salt, iterations, 16);
                decrypted = new SettingsFlags(128).decrypt(data, this.key, derivedKey);
                length = decrypted.length;
            } else {
                byte[] secretLo = this.deriveBytes(pin, (byte) 1, salt, iterations, 16);
                byte[] secretHi = this.deriveBytes(pin, (byte) 2, salt, iterations, 16);

                byte[] resKey = new BlockCipher().decrypt(data, secretHi, secretLo);
                decrypted = resKey;
                length = resKey.length;
            }
        } else {
            derivedKey = this.deriveKeyStream(pin, salt, iterations, 16);
            byte[] resKey = new BlockCipher().decrypt(data, this.key, derivedKey);
            decrypted = resKey;
            length = resKey.length;
        }

        // The result is accepted only if its first byte is 48 (0x30, the BER SEQUENCE tag that
        // serialized envelopes start with) and its last padLen bytes all equal padLen; for
        // example, a plaintext ending 04 04 04 04 loses those four bytes. Failure returns null
        // rather than throwing, and the decrypted buffer is zeroed after copying.
        int padLen = 0xFF & decrypted[length - 1];
        if (decrypted[0] != 48) {
            return null;
        } else {
            for (int i = 0; i < padLen; ++i) {
                if (decrypted[length - 1 - i] != (byte) padLen) {
                    return null;
                }
            }
            byte[] result = new byte[length - padLen];
            System.arraycopy(decrypted, 0, result, 0, length - padLen);
            Arrays.fill(decrypted, (byte) 0);
            return result;
        }
    }

    /**
     * Pads to a multiple of 16 with missing bytes, each equal to missing, which is always between
     * 1 and 16. So 30 bytes get two bytes of 2, and 32 bytes get sixteen bytes of 16, which means
     * decryption always has at least one byte to strip. Derivation runs first because it sets the
     * key read on the next line.
     */
    public byte[] encryptPadded(byte[] pt, byte[] pin, byte[] salt, int iterations) throws ResultException {
        byte[] derivedKey = this.deriveKeyStream(pin, salt, iterations, 16);
        byte[] ptIn = this.key;
        byte[] padBytes = null;
        int ptLen = pt.length;
        int missing = 16 - ptLen % 16;
        padBytes = new byte[ptLen + missing];
        System.arraycopy(pt, 0, padBytes, 0, ptLen);
        int i = 0;
        for (i = 0; i < missing; ++i) {
            padBytes[ptLen + i] = (byte) missing;
        }
        return new BlockCipher().encrypt(padBytes, ptIn, derivedKey);
    }

    /**
     * PBKDF2-based counterpart of decryptPadded. Modes 4 and 15 use a 16-byte derived value with
     * BlockCipher, mode 20 a 16-byte value with SettingsFlags(128), and mode 3 a 24-byte value
     * with DesEdeCbcDecryptor. All use the stored key unchanged and end with the same first-byte
     * and padding check as decryptPadded.
     */
    public byte[] decryptPaddedKdf(byte[] data, byte[] pin, byte[] salt, int iterations) throws ResultException {
        byte[] ptIn = this.key;
        byte[] decrypted = null;
        int length = 0;
        if (this.mode != 4 && this.mode != 15) {
            if (this.mode == 20) {
                byte[] derivedKey = this.pbkdf2(pin, salt, iterations, 16);
                byte[] aesResult = new SettingsFlags(128).decrypt(data, ptIn, derivedKey);
                decrypted = aesResult;
                length = aesResult.length;
            } else {
                if (this.mode == 3) {
                    byte[] derivedKey = this.pbkdf2(pin, salt, iterations, 24);
                    byte[] tdesResult = new DesEdeCbcDecryptor().decrypt(data, ptIn, derivedKey);
                    decrypted = tdesResult;
                    length = tdesResult.length;
                }
            }
        } else {
            byte[] derivedKey = this.pbkdf2(pin, salt, iterations, 16);
            byte[] desResult = new BlockCipher().decrypt(data, ptIn, derivedKey);
            decrypted = desResult;
            length = desResult.length;
        }
        int padLen = 0xFF & decrypted[length - 1];
        if (decrypted[0] != 48) {
            return null;
        } else {
            for (int i = 0; i < padLen; ++i) {
                if (decrypted[length - 1 - i] != (byte) padLen) {
                    return null;
                }
            }
            byte[] result = new byte[length - padLen];
            System.arraycopy(decrypted, 0, result, 0, length - padLen);
            Arrays.fill(decrypted, (byte) 0);
            return result;
        }
    }

    /**
     * Same padding as encryptPadded, but the derived value comes from pbkdf2 and the stored key is
     * used as given.
     */
    public byte[] encryptPaddedKdf(byte[] pt, byte[] pin, byte[] salt, int iterations) throws ResultException {
        byte[] derivedKey = this.pbkdf2(pin, salt, iterations, 16);
        byte[] ptIn = this.key;
        byte[] padBytes = null;
        int ptLen = pt.length;
        int missing = 16 - ptLen % 16;
        padBytes = new byte[ptLen + missing];
        System.arraycopy(pt, 0, padBytes, 0, ptLen);
        int i = 0;
        for (i = 0; i < missing; ++i) {
            padBytes[ptLen + i] = (byte) missing;
        }
        return new BlockCipher().encrypt(padBytes, ptIn, derivedKey);
    }

    byte[] deriveBytes(byte[] password, byte id, byte[] salt, int mixingRounds, int desiredLen) throws ResultException {
        if (password == null || salt == null) {
            throw new ResultException(CipherMessages.decodeString(""));
        } else if (desiredLen > 16 || desiredLen > 16) {
            throw new ResultException(CipherMessages.decodeString(""));
        } else {
            int i = 0;
            int p = 0;
            int j = 0;
            // password as big-endian two-byte characters with a two-byte terminator
            byte[] wtmp = new byte[2 + password.length * 2];
            for (i = 0; i < password.length; ++i) {
                wtmp[p++] = 0;
                wtmp[p++] = password[i];
            }
            wtmp[p++] = 0;
            wtmp[p++] = 0;
            byte[] KEYMAT = new byte[64];
            Arrays.fill(KEYMAT, id);
            byte[] tmpArr = new byte[128];
            // Salt copies are cut off at byte 64; for example, an 8-byte salt is written eight
            // times.
            for (i = 0; i < 64; i += salt.length) {
                j = 64 - i > salt.length ? salt.length : 64 - i;
                System.arraycopy(salt, 0, tmpArr, i, j);
            }
            // Password copies fill bytes 64 to 127; a 3-byte password encodes to 8 bytes, which
            // are repeated eight times.
            for (i = 64; i < 128; i += wtmp.length) {
                j = 128 - i > wtmp.length ? wtmp.length : 128 - i;
                System.arraycopy(wtmp, 0, tmpArr, i, j);
            }
            int repeats = desiredLen / 20 + 1;
            byte[] output = new byte[desiredLen];
            byte[] tmpData = new byte[20];
            Sha1Digest sha1 = new Sha1Digest();
            for (int r = 0; r < repeats; ++r) {
                sha1.update(KEYMAT, 0, KEYMAT.length);
                sha1.update(tmpArr, 0, tmpArr.length);
                sha1.doFinalInto(tmpData, 0);
                int round = 1;
                for (; round < mixingRounds; ++round) {
                    tmpData = sha1.digest(tmpData);
                }
                byte[] largeTD = new byte[KEYMAT.length];
                for (i = 0; i < KEYMAT.length; i += 20) {
                    j = KEYMAT.length - i > 20 ? 20 : KEYMAT.length - i;
                    System.arraycopy(tmpData, 0, largeTD, i, j);
                }
                byte[] tmpHashInput = new byte[64];
                for (i = 0; i < tmpArr.length; i += 64) {
                    System.arraycopy(tmpArr, i, tmpHashInput, 0, 64);
                    byte[] D = this.computeSharedSecret(tmpHashInput, largeTD, 64);
                    System.arraycopy(D, 0, tmpArr, i, D.length);
                }
                if (r < repeats - 1) {
                    System.arraycopy(tmpData, 0, output, tmpData.length * r, tmpData.length);
                } else {
                    System.arraycopy(tmpData, 0, output, tmpData.length * r, tmpData.length > desiredLen ? desiredLen : (desiredLen - tmpData.length));
                }
            }
            return output;
        }
    }

    /**
     * Selects the derivation and cipher path for the next decrypt call; SecureEnvelope sets it
     * from the parsed version or key type.
     */
    public void setMode(int newMode) {
        this.mode = newMode;
    }
}
