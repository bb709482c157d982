/*
 * Computes PBKDF2 over a javax.crypto Mac. The string overload keys an HMAC with the password and
 * allocates the result, and the Mac overload fills it block by block.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.RecycleUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF {

	public static void pbkdf2(Mac mac, byte[] salt, int iterations,
			byte[] output, int outputLength) throws GeneralSecurityException {
		int hLen = mac.getMacLength();

		// Rejects outputs longer than 2^32 - 1 blocks of the MAC length.
		if (outputLength > (Math.pow(2, 32) - 1) * hLen) {
			throw new GeneralSecurityException(
					RecycleUtils.decode(""));
		}

		byte[] U = new byte[hLen];
		byte[] T = new byte[hLen];
		byte[] block1 = new byte[salt.length + 4];

		// l blocks are needed, and r bytes of the last block are kept. A 64-byte output with a
		// 20-byte MAC gives l = 4 and r = 64 - 60 = 4.
		int l = (int) Math.ceil((double) outputLength / hLen);
		int r = outputLength - (l - 1) * hLen;

		System.arraycopy(salt, 0, block1, 0, salt.length);

		for (int i = 1; i <= l; i++) {
			// Appends the block index, starting at 1, as a big-endian 4-byte integer.
			block1[salt.length + 0] = (byte) (i >> 24 & 0xff);
			block1[salt.length + 1] = (byte) (i >> 16 & 0xff);
			block1[salt.length + 2] = (byte) (i >> 8 & 0xff);
			block1[salt.length + 3] = (byte) (i >> 0 & 0xff);

			mac.update(block1);
			mac.doFinal(U, 0);
			System.arraycopy(U, 0, T, 0, hLen);

			// Each pass feeds the previous U back into the MAC and XORs the result into T. With
			// iterations of 1, T stays equal to the first U.
			for (int j = 1; j < iterations; j++) {
				mac.update(U);
				mac.doFinal(U, 0);

				for (int k = 0; k < hLen; k++) {
					T[k] ^= U[k];
				}
			}

			System.arraycopy(T, 0, output, (i - 1) * hLen, (i == l ? r : hLen));
		}
	}

	public static byte[] pbkdf2(String hmacAlgorithm, byte[] password,
			byte[] salt, int iterations, int keyLengthBytes)
			throws GeneralSecurityException {
		Mac mac = Mac.getInstance(hmacAlgorithm);
		mac.init(new SecretKeySpec(password, hmacAlgorithm));
		byte[] derived = new byte[keyLengthBytes];
		pbkdf2(mac, salt, iterations, derived, keyLengthBytes);
		return derived;
	}
}
