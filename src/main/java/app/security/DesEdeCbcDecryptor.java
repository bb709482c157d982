/*
 * Decrypts a buffer with triple DES in CBC mode through the standard JCE Cipher, using the given
 * IV and raw key bytes. No padding is removed, so the output is as long as data, which must be a
 * whole number of 8-byte blocks. Every JCE exception is rethrown as CardException carrying the
 * exception name and message.
 */
package app.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesEdeCbcDecryptor {
    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws CardException {
        // The IV must be 8 bytes, the DESede block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new CardException("KSTDes CBCDecrypt error : NoSuchAlgorithmException[" + e.getMessage() + "]");
        } catch (NoSuchPaddingException e) {
            throw new CardException("KSTDes CBCDecrypt error : NoSuchPaddingException[" + e.getMessage() + "]");
        }
        if (cipher == null) {
            throw new CardException("KSTDes CBCDecrypt error : cipher instance is null");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (InvalidKeyException e) {
            throw new CardException("KSTDes CBCDecrypt error : InvalidKeyException[" + e.getMessage() + "]");
        } catch (InvalidAlgorithmParameterException e) {
            throw new CardException("KSTDes CBCDecrypt error : InvalidAlgorithmParameterException[" + e.getMessage() + "]");
        }
        try {
            // With NoPadding, data whose length is not a multiple of 8 raises
            // IllegalBlockSizeException here.
            byte[] result = cipher.doFinal(data);
            if (result == null) {
                throw new CardException("KSTDes CBCDecrypt error : decrypt fail");
            }
            return result;
        } catch (IllegalBlockSizeException e) {
            throw new CardException("KSTDes CBCDecrypt error : IllegalBlockSizeException[" + e.getMessage() + "]");
        } catch (BadPaddingException e) {
            throw new CardException("KSTDes CBCDecrypt error : BadPaddingException[" + e.getMessage() + "]");
        }
    }
}
