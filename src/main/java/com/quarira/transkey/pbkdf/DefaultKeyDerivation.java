/*
 * Derives the cipher key and the MAC key with two separate PBKDF2 runs that share one password and
 * round count. One run uses the cipher salt and the other the MAC salt, each producing output
 * sized to its own key bits. Protected getters let subclasses pick algorithms, salts and key
 * sizes. loadKeys and setKeys accept ready keys instead and reset the round count to -1.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.SecureRandomUtil;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DefaultKeyDerivation extends KeyDerivation {
	/**
	 * Stays -1 before init and after loadKeys or setKeys, when no round count applies.
	 */
	private int rounds = -1;

	/**
	 * Checks the password and rounds, then runs PBKDF2 for keyBits / 8 bytes, which is 32 bytes
	 * for 256 bits. Rounds below 1 or from 32 to 63 are rejected. Rounds 12 means 4096 iterations,
	 * and rounds 5000 means 5000.
	 */
	private static SecretKeySpec deriveKey(String pbkdfAlgorithm,
			String keyAlgorithm, String password, byte[] salt, int rounds,
			int keyBits) throws UnsupportedEncodingException,
			GeneralSecurityException {
		if (password.length() == 0) {
			throw new IllegalArgumentException(Dlog.decode(""));
		} else if (rounds < 1 || (rounds >= 32 && rounds < 64)) {
			throw new IllegalArgumentException(SecureRandomUtil.decode(""));
		} else {
			// Values below 64 are an exponent of two, larger ones are the iteration count itself
			byte[] derived = PBKDF.pbkdf2(pbkdfAlgorithm,
					password.getBytes(Dlog.decode("")), salt,
					rounds < 64 ? 1 << rounds : rounds, keyBits / 8);
			return new SecretKeySpec(derived, keyAlgorithm);
		}
	}

	protected int getCipherKeyBits() {
		return 256;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	/**
	 * The MAC salt is empty by default; a subclass may override this.
	 */
	protected byte[] getMacSalt() {
		return new byte[0];
	}

	protected String getCipherTransformation() {
		return Dlog.decode("");
	}

	protected String getPbkdfAlgorithm() {
		return "";
	}

	protected String getMacAlgorithm() {
		return "";
	}

	@Override
	public int getRounds() {
		return rounds;
	}

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	/**
	 * The cipher salt is empty by default; a subclass may override this.
	 */
	protected byte[] getCipherSalt() {
		return new byte[0];
	}

	/**
	 * Replaces the cipher field as a side effect of probing.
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

	@Override
	public void init(String password, int rounds)
			throws UnsupportedEncodingException, GeneralSecurityException {
		// The Cipher is created first, so an unsupported transformation fails before any PBKDF2
		// work starts.
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = deriveKey(getPbkdfAlgorithm(),
				getCipherKeyAlgorithm(), password, getCipherSalt(), rounds,
				getCipherKeyBits());
		this.mac = Mac.getInstance(getMacAlgorithm());
		// Uses the same password and rounds as the cipher key, but its own salt getter, key
		// algorithm and key size.
		this.macKey = deriveKey(getPbkdfAlgorithm(), getMacAlgorithm(),
				password, getMacSalt(), rounds, getMacKeyBits());
		this.rounds = rounds;
	}

	@Override
	public String getProvider() {
		return SecureRandomUtil.decode("");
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
	public KeyDerivation copy() {
		return new DefaultKeyDerivation();
	}

	@Override
	public void loadKeys(byte[] keys) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		int cipherKeyLength = getCipherKeyBits() / 8;
		int macKeyLength = getMacKeyBits() / 8;
		// Expects the cipher key bytes followed by the MAC key bytes, 32 + 32 = 64 by default. Any
		// other length is rejected.
		if (keys.length != cipherKeyLength + macKeyLength) {
			throw new InvalidKeySpecException(SecureRandomUtil.decode(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = new SecretKeySpec(keys, 0, cipherKeyLength,
				getCipherKeyAlgorithm());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = new SecretKeySpec(keys, cipherKeyLength, macKeyLength,
				getMacAlgorithm());
		this.rounds = -1;
	}

	protected String getCipherKeyAlgorithm() {
		return SecureRandomUtil.decode("");
	}
}
