/*
 * Sets up a cipher key and a MAC key, plus the matching Cipher and Mac instances, with subclasses
 * choosing algorithms through the protected getters. One PBKDF2 run yields 64 bytes, which are
 * split into two 32-byte keys. loadKeys and setKeys instead take ready keys and mark the round
 * count as unknown with -1.
 */
package com.quarira.transkey.pbkdf;

import android.annotation.SuppressLint;

import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BaseKeyDerivation extends KeyDerivation {
	/**
	 * -1 means the current keys did not come from init, so no round count applies.
	 */
	protected int rounds = -1;

	protected int getMacKeyBits() {
		return 256;
	}

	protected int getCipherKeyBits() {
		return 256;
	}

	@Override
	public KeyDerivation copy() {
		return new BaseKeyDerivation();
	}

	protected String getMacAlgorithm() {
		return "";
	}

	protected String getPbkdfAlgorithm() {
		return RecycleUtils.decode("");
	}

	protected String getCipherKeyAlgorithm() {
		return RecycleUtils.decode("");
	}

	@Override
	public void loadKeys(byte[] keys) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		int cipherKeyLength = getCipherKeyBits() / 8;
		int macKeyLength = getMacKeyBits() / 8;
		// With the default sizes the array must hold exactly 32 + 32 = 64 bytes, with the cipher
		// key first and the MAC key after it.
		if (keys.length != cipherKeyLength + macKeyLength) {
			throw new InvalidKeySpecException(RecycleUtils.decode(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = new SecretKeySpec(keys, 0, cipherKeyLength,
				getCipherKeyAlgorithm());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = new SecretKeySpec(keys, cipherKeyLength, macKeyLength,
				getMacAlgorithm());
		this.rounds = -1;
	}

	@Override
	public int getRounds() {
		return rounds;
	}

	@Override
	@SuppressLint({ "NewApi" })
	public void init(String password, int rounds)
			throws UnsupportedEncodingException, GeneralSecurityException {
		// Rejects an empty password, and any rounds below 1 or from 32 to 63. For example, rounds
		// 10 gives 1 << 10 = 1024 iterations, while rounds 1000 means 1000 iterations.
		if (password.length() == 0) {
			throw new IllegalArgumentException(RecycleUtils.decode(""));
		} else if (rounds < 1 || (rounds >= 32 && rounds < 64)) {
			throw new IllegalArgumentException(RecycleUtils.decode(""));
		} else {
			// Values below 64 are an exponent of two, larger ones are the iteration count itself
			byte[] derived = PBKDF.pbkdf2(getPbkdfAlgorithm(),
					password.getBytes(RecycleUtils.decode("")), getSalt(),
					rounds < 64 ? 1 << rounds : rounds, 64);
			// The offsets are fixed. Bytes 0..31 become the cipher key and bytes 32..63 the MAC
			// key, whatever getCipherKeyBits and getMacKeyBits return.
			this.cipher = Cipher.getInstance(getCipherTransformation());
			this.cipherKey = new SecretKeySpec(Utils.copyOfRange(derived, 0,
					32), getCipherKeyAlgorithm());
			this.mac = Mac.getInstance(getMacAlgorithm());
			this.macKey = new SecretKeySpec(Utils.copyOfRange(derived, 32, 64),
					getMacAlgorithm());
			this.rounds = rounds;
		}
	}

	@Override
	public void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = cipherKey;
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = macKey;
		this.rounds = -1;
	}

	@Override
	public String getProvider() {
		return RecycleUtils.decode("");
	}

	/**
	 * Probes support by creating a Cipher for the transformation, and as a side effect replaces
	 * the cipher field.
	 */
	@Override
	public boolean isAvailable() {
		try {
			this.cipher = Cipher.getInstance(getCipherTransformation());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The salt is empty by default; a subclass may override this to supply one.
	 */
	protected byte[] getSalt() {
		return new byte[0];
	}

	@Override
	public int getKeyLength() {
		// The total byte count that loadKeys expects, which is (256 + 256) / 8 = 64 by default.
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	protected String getCipherTransformation() {
		return RecycleUtils.decode("");
	}
}
